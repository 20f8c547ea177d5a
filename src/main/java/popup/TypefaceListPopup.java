/*
 * Bottom popup that lists typefaces loaded from the API in pages of 50 and lets the user pick one,
 * downloading its font file first when needed. The constructor binds views, sets up the
 * RecyclerView and requests page one. Reaching the end of the list requests the next page, and the
 * loading flag allows only one request at a time. Each row's status and the shared
 * selectedTypefaceName decide its look. The adapter's click handler and download callbacks change
 * both, and they notify the listener once a downloaded typeface becomes selected.
 */
package popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elrebex.base.R;
import com.elrebex.base.edit.CanvasRenderer;
import com.elrebex.base.model.TypefaceDetail;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.RingProgressBar;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.FileDownloader;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ToastUtils;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import java.util.ArrayList;
import java.util.List;

public class TypefaceListPopup extends PopupWindow {

    /**
     * Filled by TypefaceListPopup_ViewBinding in the constructor; setupRecyclerView and the
     * adapter assume it is non-null.
     */
    @BindView(R.id.recy_view)
    RecyclerView mTypefaceRecyView = null;

    private Context context = null;
    private OnEditTypefaceListListener listener = null;
    /**
     * Rows in load order, shared with the adapter. It stays null until the first successful page,
     * so readers check for null.
     */
    private List<TypefaceItem> items = null;
    /**
     * Selection is tracked by font file name rather than position, so it survives pages being
     * appended; null means nothing is selected.
     */
    private String selectedTypefaceName;
    /**
     * Next page to request. It starts at 1 and only advances after a successful response, so a
     * failed page is asked for again.
     */
    private int page = 1;
    /**
     * True while a request is in flight; set in loadTypefaces and cleared in onResponse or
     * onError.
     */
    private boolean loading = false;

    public TypefaceListPopup(Context context) {
        super(context);

        this.context = context;
        View contentView = View.inflate(context, R.layout.text_typeface_popupwindow, null);
        // Binding has to come before setupRecyclerView, because mTypefaceRecyView is null until
        // the binding assigns it.
        new TypefaceListPopup_ViewBinding(this, contentView);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(DisplayUtils.dpToPx(275f));
        setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.background_textinput));
        setAnimationStyle(R.style.Animation_SlideUpDown);

        setupRecyclerView();

        loadTypefaces();
    }

    /**
     * The name is stored even if its page has not loaded yet. onBindViewHolder checks it later, so
     * the row shows as checked when it is bound, provided its font is downloaded.
     */
    public void setSelectedTypeface(String typefaceName) {
        selectedTypefaceName = typefaceName;

        int index = indexOfTypeface(selectedTypefaceName);
        if (index != -1) {
            if (mTypefaceRecyView.getAdapter() != null) {
                mTypefaceRecyView.getAdapter().notifyItemChanged(index);
            }
        }
    }

    /**
     * Only dismisses; any selection was already reported to the listener when the typeface became
     * selected.
     */
    @OnClick(R.id.confirm_btn)
    public void onConfirmClick() {
        dismiss();
    }

    /**
     * Replaces any earlier listener; null turns notifications off, since both call sites check for
     * it.
     */
    public void setOnEditTypefaceListListener(OnEditTypefaceListListener listener) {
        this.listener = listener;
    }

    /**
     * Anchored to the bottom of the parent's window with no offset.
     */
    public void showAtBottom(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Linear scan that returns the first matching index, or -1 when there is no match or the list
     * is null or empty. TextUtils.equals treats two nulls as equal, so a null name matches a row
     * whose name is null.
     */
    private int indexOfTypeface(String typefaceName) {
        int index = -1;

        if (items == null || items.isEmpty()) {
            return index;
        }

        for (int i = 0; i < items.size(); ++i) {
            TypefaceItem item = items.get(i);
            if (TextUtils.equals(typefaceName, item.typefaceName)) {
                index = i;
                break;
            }
        }

        return index;
    }

    private String getTypefacePath(String typefaceFileName) {
        // The download target is the renderer's font file for the name, e.g. "abc" becomes "abc.ttf".
        return CanvasRenderer.getInstance().getFontPath(typefaceFileName);
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mTypefaceRecyView.setLayoutManager(layoutManager);
        mTypefaceRecyView.setAdapter(new TypefaceAdapter());
        mTypefaceRecyView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The list is at its end when the visible extent plus the scrolled offset reaches
                // the full range, e.g. extent 600 plus offset 1400 against range 2000. This fires
                // on every scroll step there, and the loading flag keeps it to one request.
                int visible = recyclerView.computeVerticalScrollExtent();
                int pastVisibles = recyclerView.computeVerticalScrollOffset();
                int total = recyclerView.computeVerticalScrollRange();

                if (visible + pastVisibles >= total) {
                    loadTypefaces();
                }
            }
        });
    }

    private void loadTypefaces() {
        if (loading) {
            return;
        }

        loading = true;
        // Requests the current page with a page size of 50. onResponse or onError must run to
        // clear loading, or no further page is fetched.
        ApiManager.getInstance().getTypefaces(page, 50).subscribe(new ResponseSubscriber<BaseListResponse<TypefaceDetail>>() {
            @Override
            public void onResponse(BaseListResponse<TypefaceDetail> response) {
                if (response != null && response.isSucceed() && response.getResultList() != null) {
                    List<TypefaceDetail> details = response.getResultList().getList();
                    // insertPosition is the size before appending, so only the new rows are
                    // announced; e.g. 50 existing rows and 50 new ones give an insert at 50 of 50
                    // items.
                    int insertPosition = 0;

                    if (items == null) {
                        items = new ArrayList<>();
                        insertPosition = 0;
                    } else {
                        insertPosition = items.size();
                    }

                    for (TypefaceDetail detail : details) {
                        TypefaceItem item = new TypefaceItem();
                        item.detail = detail;
                        item.typefaceName = detail.getTypefaceFileName();
                        // Status starts from whether the font file already exists on disk: present
                        // means downloaded, otherwise not downloaded.
                        item.status = 0;
                        if (FileUtils.isFileExists(getTypefacePath(item.typefaceName))) {
                            item.status = 2;
                        }

                        items.add(item);
                    }

                    page++;

                    if (mTypefaceRecyView != null) {
                        if (mTypefaceRecyView.getAdapter() != null) {
                            mTypefaceRecyView.getAdapter().notifyItemRangeInserted(insertPosition, details.size());
                        }
                    }
                } else if (response != null) {
                    ToastUtils.showToast(response.getMsg());
                }
                loading = false;
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                // Clearing the flag here lets the next scroll to the end retry the same page.
                loading = false;
            }
        });
    }

    /**
     * Reads the outer items list and selection directly, so every change to them must be followed
     * by a notify call or a direct view update.
     */
    class TypefaceAdapter extends RecyclerView.Adapter<TypefaceAdapter.TypefaceViewHolder> {

        @NonNull
        @Override
        public TypefaceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_typeface, viewGroup, false);
            return new TypefaceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TypefaceViewHolder holder, int position) {
            if (items == null || position >= items.size()) {
                return;
            }

            final TypefaceItem item = items.get(position);
            if (item == null || item.detail == null) {
                return;
            }

            // Previews skip Glide's memory cache but may use the disk cache.
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.skipMemoryCache(true);
            requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            Glide.with(mTypefaceRecyView)
                    .load(item.detail.imgUrl)
                    .apply(requestOptions)
                    .into(holder.typefaceImage);

            // Holders are recycled, so every bind first resets to the dimmed default with all
            // overlays hidden, then shows at most one overlay for the status. A downloaded row
            // that is not selected stays dimmed with no overlay.
            holder.typefaceImage.setAlpha(0.5f);
            holder.checkedIcon.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);

            if (item.status == 0) {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.downloadIcon.setImageResource(R.mipmap.design_aideprint_textinput_download);
            } else if (2 == item.status) {
                if (TextUtils.equals(item.typefaceName, selectedTypefaceName)) {
                    holder.checkedIcon.setVisibility(View.VISIBLE);
                    holder.typefaceImage.setAlpha(1f);
                }
            } else if (1 == item.status) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(item.progress);
            }

            // The row index is read at click time with getLayoutPosition, because the bound
            // position can shift after appends.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TypefaceItem loadingItem = items.get(holder.getLayoutPosition());

                    if (loadingItem == null || loadingItem.detail == null) {
                        return;
                    }
                    if (TextUtils.isEmpty(loadingItem.typefaceName)) {
                        return;
                    }

                    // Downloaded row: tapping the current selection does nothing. Otherwise this
                    // holder is updated directly, and only the previous row is redrawn through
                    // notifyItemChanged.
                    if (2 == loadingItem.status) {
                        if (TextUtils.equals(loadingItem.typefaceName, selectedTypefaceName)) {
                            return;
                        }

                        String lastSelectedTypefaceName = selectedTypefaceName;
                        selectedTypefaceName = loadingItem.typefaceName;
                        holder.checkedIcon.setVisibility(View.VISIBLE);
                        holder.typefaceImage.setAlpha(1f);
                        int lastIndex = indexOfTypeface(lastSelectedTypefaceName);
                        if (lastIndex != -1) {
                            notifyItemChanged(lastIndex);
                        }

                        if (listener != null) {
                            listener.onTypefaceSelected(loadingItem.detail);
                        }
                    } else if (0 == loadingItem.status) {
                        // Only status 0 reaches here; a row with status 1 matches neither branch,
                        // so taps during its download are ignored. A download needs both a file
                        // URL and a name.
                        if (TextUtils.isEmpty(loadingItem.detail.fileUrl) || TextUtils.isEmpty(loadingItem.typefaceName)) {
                            return;
                        }

                        // Selection moves at download start. The old name is kept so the
                        // completion handler can redraw that row.
                        String lastSelectedTypefaceName = selectedTypefaceName;
                        selectedTypefaceName = loadingItem.typefaceName;
                        loadingItem.status = 1;
                        loadingItem.progress = 0;
                        String typefacePath = getTypefacePath(loadingItem.typefaceName);

                        // The callback captures loadingItem and lastSelectedTypefaceName, so its
                        // result applies to this item even if the holder has since been reused.
                        FileDownloader.downloadFile(loadingItem.detail.fileUrl, typefacePath, new FileDownloader.ProgressCallback() {
                                    @Override
                                    public void onFinished(boolean success) {
                                        if (!success) {
                                            onFailed();
                                            return;
                                        }
                                        // On success both the previous row and the new row are
                                        // redrawn. The listener fires and the holder is updated
                                        // only if this item is still the selection, since another
                                        // tap may have moved it during the download.
                                        TypefaceItem currentItem = loadingItem;
                                        currentItem.status = 2;
                                        int lastIndex = indexOfTypeface(lastSelectedTypefaceName);
                                        if (lastIndex != -1) {
                                            notifyItemChanged(lastIndex);
                                        }

                                        int currentIndex = indexOfTypeface(currentItem.typefaceName);
                                        if (currentIndex != -1) {
                                            notifyItemChanged(currentIndex);
                                        }

                                        if (TextUtils.equals(currentItem.typefaceName, selectedTypefaceName)) {
                                            if (isBoundTo(holder, currentItem)) {
                                                holder.downloadIcon.setVisibility(View.GONE);
                                                holder.progressBar.setVisibility(View.GONE);
                                                holder.checkedIcon.setVisibility(View.VISIBLE);
                                                holder.typefaceImage.setAlpha(1f);
                                            }

                                            if (listener != null) {
                                                listener.onTypefaceSelected(currentItem.detail);
                                            }
                                        }
                                    }

                                    // The previous selection comes back only if this item still
                                    // holds it, so a choice made during the download is kept. The
                                    // status reset lets a later tap start the download again.
                                    private void onFailed() {
                                        ToastUtils.showToast(R.string.download_file_failed);
                                        TypefaceItem currentItem = loadingItem;
                                        currentItem.status = 0;

                                        if (TextUtils.equals(currentItem.typefaceName, selectedTypefaceName)) {
                                            selectedTypefaceName = lastSelectedTypefaceName;
                                            int lastIndex = indexOfTypeface(lastSelectedTypefaceName);
                                            if (lastIndex != -1) {
                                                notifyItemChanged(lastIndex);
                                            }
                                        }

                                        if (isBoundTo(holder, currentItem)) {
                                            holder.progressBar.setVisibility(View.GONE);
                                            holder.downloadIcon.setVisibility(View.VISIBLE);
                                            holder.downloadIcon.setImageResource(R.mipmap.design_aideprint_textinput_download);
                                        }
                                    }

                                    @Override
                                    public void onProgress(float progress) {
                                        TypefaceItem currentItem = loadingItem;
                                        // Percentage of bytes received, e.g. 0.25 gives 25.
                                        currentItem.progress = (int) (progress * 100f);
                                        if (isBoundTo(holder, currentItem)) {
                                            holder.downloadIcon.setVisibility(View.GONE);
                                            holder.progressBar.setVisibility(View.VISIBLE);
                                            holder.progressBar.setProgress(currentItem.progress);
                                        }
                                    }
                                });
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Compares by reference with the item at the holder's adapter position, which is -1 once
         * the holder is detached. This way callbacks never draw one item's state onto a row reused
         * for another.
         */
        private boolean isBoundTo(TypefaceViewHolder holder, TypefaceItem item) {
            int position = holder.getAdapterPosition();
            return items != null && position >= 0 && position < items.size() && items.get(position) == item;
        }

        class TypefaceViewHolder extends RecyclerView.ViewHolder {
            ImageView typefaceImage = null;
            ImageView downloadIcon = null;
            ImageView checkedIcon = null;
            RingProgressBar progressBar = null;

            public TypefaceViewHolder(@NonNull View itemView) {
                super(itemView);

                typefaceImage = itemView.findViewById(R.id.imgv_preview);
                downloadIcon = itemView.findViewById(R.id.imgv_download);
                checkedIcon = itemView.findViewById(R.id.imgv_selected);
                progressBar = itemView.findViewById(R.id.customv_progress);
            }
        }
    }

    public class TypefaceItem {
        public TypefaceDetail detail;

        public String typefaceName;

        // 0: not downloaded, 1: downloading, 2: downloaded
        public int status;

        /**
         * 0 to 100, set by onProgress and drawn by onBindViewHolder while status is 1.
         */
        public int progress;
    }

    /**
     * Called only with typefaces whose font file is downloaded.
     */
    public interface OnEditTypefaceListListener {
        void onTypefaceSelected(TypefaceDetail detail);
    }
}
