/*
 * Manages a fixed set of photo slots held as URLs, where an empty string marks an unfilled slot.
 * Each slot shows its 1-based number and an optional placeholder image taken from the label at the
 * same index. A filled slot shows the photo and a delete button; an empty slot shows the
 * placeholder instead. emptyIndex holds the first empty slot, which is highlighted with the select
 * box. replacePhoto is the only path that edits a single slot and reports the list to the
 * listener; the delete button goes through it with an empty URL.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.util.DisplayUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片导入列表适配器
 */
public class PhotoImportListAdpater extends RecyclerView.Adapter<PhotoImportListAdpater.ImportViewHolder> {

    private List<String> photos;
    private List<String> labels;
    /**
     * -1 when there are no slots or none of them is empty.
     */
    private int emptyIndex = -1;
    private int itemSizeOverride = 0;
    private OnPhotoImportListener listener;

    public void setPhotos(List<String> photos) {
        if (this.photos == null) {
            this.photos = new ArrayList<>();
        }
        this.photos.clear();
        if (photos != null) {
            this.photos.addAll(photos);
        }
        // The empty index is recomputed before the refresh so the highlight is correct when the
        // slots are bound. setPhotos does not call the listener.
        updateEmptyIndex();
        notifyDataSetChanged();
    }

    public void replacePhoto(int index, String photoUrl) {
        if (photos == null) {
            return;
        }

        // Only existing slots can be replaced; replacePhoto never changes the number of slots.
        if (index < 0 || index >= photos.size()) {
            return;
        }

        photos.set(index, photoUrl);
        notifyItemChanged(index);
        // For example, with slots ["a", "", "c", ""] the highlight is at 1; replacePhoto(1, "b")
        // moves it to 3, so slot 1 and slot 3 are both refreshed.
        int originEmptyIndex = emptyIndex;
        updateEmptyIndex();
        if (originEmptyIndex != -1) {
            notifyItemChanged(originEmptyIndex);
        }
        if (emptyIndex != -1) {
            notifyItemChanged(emptyIndex);
        }

        if (listener != null) {
            // The listener receives the adapter's own list object, not a copy.
            listener.onPhotosChanged(photos);
        }
    }

    /**
     * 设置图片对应的标签列表
     *
     * @param labels 标签列表
     */
    public void setLabels(List<String> labels) {
        // Unlike photos, the labels list is stored by reference, not copied.
        this.labels = labels;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ImportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_import, parent, false);
        return new ImportViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ImportViewHolder holder, int position) {
        if (photos == null || position >= photos.size()) {
            return;
        }

        // A slot without a label gets an empty string, so no placeholder image is loaded for it.
        String labelUrl = "";
        if (labels != null && position < labels.size()) {
            labelUrl = labels.get(position);
        }

        holder.bind(photos.get(position), labelUrl);
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    class ImportViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout photoContent;
        private FrameLayout placeholderContent;
        private ImageView placeholderImage;
        private ImageView photoImage;
        private View selectBox;
        private TextView numberText;
        private ImageView deleteButton;

        public ImportViewHolder(@NonNull View itemView) {
            super(itemView);

            photoContent = itemView.findViewById(R.id.flayout_photo_content);
            placeholderContent = itemView.findViewById(R.id.flayout_placehold_content);
            placeholderImage = itemView.findViewById(R.id.imgv_placehold);
            photoImage = itemView.findViewById(R.id.imgv_photo);
            selectBox = itemView.findViewById(R.id.view_photo_select_box);
            numberText = itemView.findViewById(R.id.txt_photo_number);
            deleteButton = itemView.findViewById(R.id.imgv_photo_delete);
        }

        public void bind(String photoUrl, String placeholderUrl) {
            ViewGroup.LayoutParams layoutParams = photoContent.getLayoutParams();
            // Defaults to 70 dp. The size is applied to the photo frame, not to the whole item
            // view.
            int imageSize = itemSizeOverride > 0 ? itemSizeOverride : DisplayUtils.dpToPx(70);
            layoutParams.width = imageSize;
            layoutParams.height = imageSize;
            photoContent.setLayoutParams(layoutParams);

            // Slot numbers are 1-based and come from the holder's current adapter position.
            numberText.setText(String.valueOf(getAdapterPosition() + 1));
            if (!TextUtils.isEmpty(placeholderUrl)) {
                RequestOptions requestOptions = new RequestOptions();
                Glide.with(itemView).load(placeholderUrl).apply(requestOptions.centerCrop()).into(placeholderImage);
            }

            if (!TextUtils.isEmpty(photoUrl)) {
                photoImage.setVisibility(View.VISIBLE);
                RequestOptions requestOptions = new RequestOptions();
                Glide.with(itemView).load(photoUrl).apply(requestOptions.centerCrop()).into(photoImage);
                deleteButton.setVisibility(View.VISIBLE);
                placeholderContent.setVisibility(View.GONE);
            } else {
                photoImage.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                placeholderContent.setVisibility(View.VISIBLE);
            }

            // Only the first empty slot is highlighted, as computed by updateEmptyIndex.
            selectBox.setVisibility(getAdapterPosition() == emptyIndex ? View.VISIBLE : View.GONE);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time and range-checked, so a holder that is no
                    // longer in the list (position -1) is ignored.
                    int position = getAdapterPosition();
                    if (photos != null && position >= 0 && position < photos.size()) {
                        replacePhoto(position, "");
                    }
                }
            });
        }
    }

    /**
     * Scans from the start and stops at the first null or empty URL; for example, ["a", "", ""]
     * gives 1.
     */
    private void updateEmptyIndex() {
        emptyIndex = -1;
        if (photos == null || photos.isEmpty()) {
            return;
        }

        for (int i = 0; i < photos.size(); ++i) {
            if (TextUtils.isEmpty(photos.get(i))) {
                emptyIndex = i;
                return;
            }
        }
    }

    public interface OnPhotoImportListener {
        void onPhotosChanged(List<String> photos);
    }

    public void setOnPhotoImportListener(OnPhotoImportListener listener) {
        this.listener = listener;
    }
}
