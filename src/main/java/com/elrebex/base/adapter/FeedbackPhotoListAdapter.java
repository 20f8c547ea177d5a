/*
 * Shows feedback photos in a grid-like list where one entry can act as an "add photo" button and
 * the others show image files loaded with Glide. addPhoto, removePhoto and setPhotos change the
 * backing list and send the matching RecyclerView notification. Delete and item clicks are passed
 * to an OnFeedbackPhotoListener with the holder's current adapter position. The caller decides
 * what happens on delete, for example by calling removePhoto with that position.
 */
package com.elrebex.base.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.FeedbackPhotoContent;
import com.elrebex.base.util.FileUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class FeedbackPhotoListAdapter extends RecyclerView.Adapter<FeedbackPhotoListAdapter.PhotoViewHolder> {
    /**
     * Created on first addPhoto or setPhotos; getPhotos returns this same list object, not a copy.
     */
    private List<FeedbackPhotoContent> photos;
    private OnFeedbackPhotoListener photoListener;

    public FeedbackPhotoListAdapter() {
    }


    public void addPhoto(FeedbackPhotoContent photo) {
        if (photo == null) {
            return;
        }

        if (photos == null) {
            photos = new ArrayList<>();
        }

        // The size before adding is the index the new photo takes, so for 3 photos the insert is
        // reported at position 3.
        int size = photos.size();
        photos.add(photo);
        notifyItemInserted(size);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        if (photos == null || position >= photos.size()) {
            return;
        }

        FeedbackPhotoContent photo = photos.get(position);
        if (photo != null) {
            holder.bind(photo);
        }
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_feedback_photo, parent, false);
        return new PhotoViewHolder(view);
    }

    /**
     * Out-of-range or negative indices and an empty list are ignored, so a stale position such as
     * -1 does nothing.
     */
    public void removePhoto(int index) {
        if (photos == null || photos.isEmpty() || index < 0 || index >= photos.size()) {
            return;
        }

        photos.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * A null argument leaves the current photos in place, while a non-null list replaces the
     * contents by copying its entries.
     */
    public void setPhotos(List<FeedbackPhotoContent> photos) {
        if (photos == null) {
            return;
        }

        if (this.photos == null) {
            this.photos = new ArrayList<>();
        }

        this.photos.clear();
        if (this.photos != null) {
            this.photos.addAll(photos);
        }

        notifyDataSetChanged();
    }

    public List<FeedbackPhotoContent> getPhotos() {
        return photos;
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    public void setOnFeedbackPhotoListener(OnFeedbackPhotoListener listener) {
        this.photoListener = listener;
    }

    public interface OnFeedbackPhotoListener {
        void onPhotoDelete(int position, FeedbackPhotoContent photo);
        void onPhotoClick(int position, FeedbackPhotoContent photo);
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoImageView;
        private ImageView deleteView;
        private TextView uploadTextView;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            photoImageView = itemView.findViewById(R.id.imgv_photo);
            deleteView = itemView.findViewById(R.id.imgv_delete);
            uploadTextView = itemView.findViewById(R.id.txt_upload);
        }

        public void bind(FeedbackPhotoContent photo) {
            if (photo == null) {
                return;
            }

            if (photo.mIsAddPhotoItem) {
                // 加载添加按钮图片
                Glide.with(itemView.getContext()).clear(photoImageView);
                // Clearing Glide first stops any earlier load on this recycled view from
                // overwriting the add-button image later.
                photoImageView.setImageResource(R.drawable.ic_add_photo);
                deleteView.setVisibility(View.GONE);
                uploadTextView.setVisibility(View.VISIBLE);
            } else {
                // When the file is missing, the image is cleared, so this recycled holder does not
                // show what it showed before; the entry can still be deleted.
                if (FileUtils.exists(photo.mPhotoPath)) {
                    // Removes any background colour on the view before the file is loaded into it.
                    photoImageView.setBackgroundColor(Color.TRANSPARENT);
                    Glide.with(itemView.getContext()).load(photo.mPhotoPath).into(photoImageView);
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    Glide.with(itemView.getContext()).clear(photoImageView);
                    photoImageView.setImageDrawable(null);
                    deleteView.setVisibility(View.VISIBLE);
                }
                uploadTextView.setVisibility(View.GONE);
            }

            // This listener is also set on the add item, but its delete view is GONE there, so it
            // cannot be tapped.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (photoListener != null) {
                        // The position is read at click time rather than bind time, so it stays
                        // correct after earlier items are inserted or removed; it can be
                        // RecyclerView.NO_POSITION while layout is pending.
                        photoListener.onPhotoDelete(getAdapterPosition(), photo);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (photoListener != null) {
                        photoListener.onPhotoClick(getAdapterPosition(), photo);
                    }
                }
            });
        }
    }
}
