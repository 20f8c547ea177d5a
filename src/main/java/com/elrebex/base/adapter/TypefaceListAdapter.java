/*
 * Shows downloadable typefaces as preview images, each with a state kept on its TypefaceEntry: not
 * downloaded, downloading with a progress value, or present on disk. The entry whose fileName
 * equals selectedFileName is the chosen font, and its preview is drawn at full opacity. Tapping a
 * missing font downloads it with FileDownloader to the path CanvasRenderer gives for its fileName;
 * on success the font is selected and reported to OnTypefaceSelectedListener. Tapping a downloaded
 * font selects and reports it at once. Downloads can outlive the holder that began them, so their
 * callbacks check which entry the holder shows before touching its views.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.edit.CanvasRenderer;
import com.elrebex.base.model.TypefaceEntry;
import com.elrebex.base.ui.RingProgressBar;
import com.elrebex.base.util.FileDownloader;
import com.elrebex.base.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class TypefaceListAdapter extends RecyclerView.Adapter<TypefaceListAdapter.TypefaceViewHolder>{
    /**
     * Adapter-owned list, created by the first setTypefaces or addTypefaces call and after that
     * only cleared and refilled or appended to.
     */
    private List<TypefaceEntry> typefaces;
    /**
     * File name of the chosen font; null or empty means none is chosen.
     */
    private String selectedFileName;

    OnTypefaceSelectedListener listener;
    @NonNull
    @Override
    public TypefaceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_typeface, parent, false);
        return new TypefaceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull TypefaceViewHolder holder, int position) {
        if (null == typefaces || position >= typefaces.size()) {
            return;
        }

        TypefaceEntry typefaceEntry = typefaces.get(position);
        if (null == typefaceEntry) {
            return;
        }

        holder.bind(typefaceEntry);
    }

    @Override
    public int getItemCount() {
        return null == typefaces ? 0 : typefaces.size();
    }

    class TypefaceViewHolder extends RecyclerView.ViewHolder {
        private ImageView previewView;
        private ImageView downloadIcon;
        private ImageView selectedIcon;
        RingProgressBar progressBar;

        public TypefaceViewHolder(View itemView) {
            super(itemView);
            previewView = itemView.findViewById(R.id.imgv_preview);
            downloadIcon = itemView.findViewById(R.id.imgv_download);
            selectedIcon = itemView.findViewById(R.id.imgv_selected);
            progressBar = itemView.findViewById(R.id.customv_progress);
        }

        /**
         * Stores the state on the entry first, so a later bind shows it again, and then sets the
         * icons for that state; any other state value is only stored. Alpha is only ever raised
         * here, to 1 for the selected entry, so bind lowers it first; the downloading state leaves
         * it unchanged. In the downloaded state the selected icon appears only for the selected
         * entry.
         */
        final void updateState(TypefaceEntry entry, int state) {
            entry.state = state;
            //未下载
            if (TypefaceEntry.TYPEFACE_STATE_NULL == state) {
                selectedIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.VISIBLE);

                if (TextUtils.equals(entry.fileName, selectedFileName)) {
                    previewView.setAlpha(1f);
                }
            //已下载
            } else if (TypefaceEntry.TYPEFACE_STATE_EXIST == state) {
                selectedIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);

                if (TextUtils.equals(entry.fileName, selectedFileName)) {
                    previewView.setAlpha(1f);
                    selectedIcon.setVisibility(View.VISIBLE);
                }
            //下载中
            } else if (TypefaceEntry.TYPEFACE_STATE_DOWNLOADING == state) {
                selectedIcon.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);

                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(entry.downloadProgress);
            }
        }

        /**
         * True only when the holder's current position still holds this same entry object. A
         * holder that was removed, or recycled to another entry, fails the check, so download
         * callbacks do not draw on the wrong row.
         */
        private boolean isBoundTo(TypefaceEntry entry) {
            int pos = getAdapterPosition();
            return pos != RecyclerView.NO_POSITION && null != typefaces
                    && pos < typefaces.size() && typefaces.get(pos) == entry;
        }

        /**
         * Applies a download's final state directly when the holder still shows the entry.
         * Otherwise it stores the state on the entry and redraws the row where the entry now sits.
         * An entry no longer in the list only gets the stored value.
         */
        private void refreshState(TypefaceEntry entry, int state) {
            if (isBoundTo(entry)) {
                updateState(entry, state);
                return;
            }
            entry.state = state;
            int index = null == typefaces ? -1 : typefaces.indexOf(entry);
            if (index >= 0) {
                notifyItemChanged(index);
            }
        }

        public void bind(TypefaceEntry entry) {
            // Entries without detail are skipped, and the recycled row keeps whatever it showed
            // before.
            if (null == entry || null == entry.detail) {
                return;
            }

            // The preview skips Glide's memory cache but may use its disk cache.
            RequestOptions options = new RequestOptions();
            options.skipMemoryCache(true);
            options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            Glide.with(itemView).load(entry.detail.imgUrl).apply(options).into(previewView);
            // Every preview starts half transparent, and updateState raises the selected one to
            // full opacity.
            previewView.setAlpha(0.5f);
            updateState(entry, entry.state);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps during a download match neither branch and are ignored, so this handler
                    // does not start a second download for the same entry.
                    if (TypefaceEntry.TYPEFACE_STATE_NULL == entry.state) {
                        // Without a file URL or a file name there is nothing to fetch or save to,
                        // so the tap does nothing.
                        if (TextUtils.isEmpty(entry.detail.fileUrl) || TextUtils.isEmpty(entry.fileName)) {
                            return;
                        }

                        //开始下载
                        updateState(entry, TypefaceEntry.TYPEFACE_STATE_DOWNLOADING);

                        //下载字体
                        String typefacePath = CanvasRenderer.getInstance().getFontPath(entry.fileName);
                        FileDownloader.downloadFile(entry.detail.fileUrl, typefacePath, new FileDownloader.ProgressCallback() {
                            @Override
                            public void onProgress(float progress) {
                                // The progress is scaled by 100 and truncated, so 0.427 becomes
                                // 42.
                                entry.downloadProgress = (int) (progress * 100);
                                // The bar is written only while this holder still shows the entry;
                                // a later bind reads downloadProgress from the entry.
                                if (isBoundTo(entry)) {
                                    progressBar.setProgress(entry.downloadProgress);
                                }
                            }

                            @Override
                            public void onFinished(boolean success) {
                                if (success) {
                                    // The selection is set before the state so that refreshState
                                    // draws this entry as selected, with full opacity and the
                                    // selected icon.
                                    setSelectedFileName(entry.fileName);
                                    refreshState(entry, TypefaceEntry.TYPEFACE_STATE_EXIST);

                                    if (null != listener) {
                                        listener.onTypefaceSelected(entry);
                                    }
                                } else {
                                    // A failed download returns the entry to not downloaded so it
                                    // can be tapped again.
                                    refreshState(entry, TypefaceEntry.TYPEFACE_STATE_NULL);

                                    ToastUtils.showToastById(R.string.download_file_failed);
                                }
                            }
                        });
                    } else if (TypefaceEntry.TYPEFACE_STATE_EXIST == entry.state) {
                        // setSelectedFileName redraws the previous and new rows, while the direct
                        // updateState shows the selected icon at once.
                        setSelectedFileName(entry.fileName);
                        updateState(entry, TypefaceEntry.TYPEFACE_STATE_EXIST);
                        if (null != listener) {
                            listener.onTypefaceSelected(entry);
                        }
                    }
                }
            });
        }
    }

    /**
     * Appends without redrawing existing rows. For example, with 10 entries and 5 added, positions
     * 10 to 14 are reported as inserted. Null is ignored.
     */
    public void addTypefaces(List<TypefaceEntry> typefaces) {
        if (null == typefaces) {
            return;
        }

        if (null == this.typefaces) {
            this.typefaces = new ArrayList<>();
        }

        int prevSize = this.typefaces.size();
        this.typefaces.addAll(typefaces);
        notifyItemRangeInserted(prevSize, typefaces.size());
    }

    /**
     * Copies the entries into the adapter-owned list and redraws all rows; null is ignored and the
     * old entries stay.
     */
    public void setTypefaces(List<TypefaceEntry> typefaces) {
        if (null == typefaces) {
            return;
        }

        if (null == this.typefaces) {
            this.typefaces = new ArrayList<>();
        }

        this.typefaces.clear();
        this.typefaces.addAll(typefaces);
        notifyDataSetChanged();
    }

    /**
     * Linear search by file name that returns the first match, or -1 when the list is empty or
     * nothing matches.
     */
    public int indexOfFileName(String fileName) {
        if (null == typefaces || typefaces.isEmpty()) {
            return -1;
        }

        for (int i = 0; i < typefaces.size(); i++) {
            if (TextUtils.equals(fileName, typefaces.get(i).fileName)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Both indexes are looked up before the field changes, and both rows are then redrawn with the
     * new selection. An unchanged name does nothing, and an empty name or a name not in the list
     * skips its redraw.
     */
    public void setSelectedFileName(String fileName) {
        if (TextUtils.equals(selectedFileName, fileName)) {
            return;
        }

        int prevIndex = TextUtils.isEmpty(selectedFileName) ? -1 : indexOfFileName(selectedFileName);
        int nextIndex = TextUtils.isEmpty(fileName) ? -1 : indexOfFileName(fileName);
        selectedFileName = fileName;

        if (prevIndex >= 0) {
            notifyItemChanged(prevIndex);
        }

        if (nextIndex >= 0) {
            notifyItemChanged(nextIndex);
        }
    }

    public interface OnTypefaceSelectedListener {
        void onTypefaceSelected(TypefaceEntry typefaceEntry);
    }

    public void setOnTypefaceSelectedListener(OnTypefaceSelectedListener listener) {
        this.listener = listener;
    }
}
