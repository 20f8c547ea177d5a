/*
 * Fills grid cells from item_dynamic_publish_photo with PublishPhotoModel entries. An entry
 * flagged isAddPhotoItem shows the add-photo icon and upload text; any other entry loads its
 * photoPath through Glide and shows a delete button. Delete taps go to dispatchItemEvent tagged
 * "delete", with the item and its current position. The list is kept by reference, so the caller's
 * changes appear once the adapter is notified.
 */
package com.elrebex.base.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elrebex.base.R;
import com.elrebex.base.adapter.viewholder.BaseViewHolder;
import com.elrebex.base.model.PublishPhotoModel;
import com.bumptech.glide.Glide;

import java.util.List;

public class FeedbackPublishPhotoAdapter extends BaseRecyclerAdapter<FeedbackPublishPhotoAdapter.PublishPhotoViewHolder> {

    /**
     * This is the caller's own list rather than a copy, and getItemCount and getItem read it
     * directly.
     */
    private List<PublishPhotoModel> photoList;

    public FeedbackPublishPhotoAdapter(List<PublishPhotoModel> photoList){
        this.photoList = photoList;
    }

    @Override
    public void onBindViewHolder(@NonNull PublishPhotoViewHolder holder, int position) {
        holder.bind(photoList.get(position), position);
    }

    @Override
    public PublishPhotoViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic_publish_photo, parent, false);
        return new PublishPhotoViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return photoList.size();
    }

    @Override
    public Object getItem(int position) {
        return photoList.get(position);
    }

    class PublishPhotoViewHolder extends BaseViewHolder {
        ImageView photoImage;
        ImageView deleteButton;
        TextView uploadText;

        public PublishPhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            photoImage = itemView.findViewById(R.id.iv_photo);
            deleteButton = itemView.findViewById(R.id.iv_delete);
            uploadText = itemView.findViewById(R.id.tvUploadPhotoText);

            deleteButton.setOnClickListener(v -> onDeleteClicked(v));
        }

        /**
         * Uses getAdapterPosition at tap time rather than the position passed to bind, so it
         * points at the row's current place after items are added or removed. It is read once;
         * during a layout change it can be -1, and the tap is then ignored.
         */
        private void onDeleteClicked(View v){
            FeedbackPublishPhotoAdapter adapter = FeedbackPublishPhotoAdapter.this;
            int position = getAdapterPosition();
            if (position < 0) {
                return;
            }
            adapter.dispatchItemEvent(this, "delete", deleteButton, adapter.getItem(position), position);
        }

        /**
         * Because cells are recycled, each branch sets the visibility of the delete button and
         * upload text itself. An entry with an empty photoPath returns right after hiding the
         * upload text, so the image and delete button stay as they were.
         */
        public void bind(PublishPhotoModel model, int position){
            if(model.isAddPhotoItem){
                Glide.with(itemView.getContext()).clear(photoImage);
                photoImage.setImageResource(R.drawable.ic_add_photo);
                deleteButton.setVisibility(View.GONE);
                uploadText.setVisibility(View.VISIBLE);
            }else{
                uploadText.setVisibility(View.GONE);

                if(TextUtils.isEmpty(model.photoPath)){
                    return;
                }

                photoImage.setBackgroundColor(Color.TRANSPARENT);
                deleteButton.setVisibility(View.VISIBLE);
                Glide.with(itemView.getContext()).load(model.photoPath).into(photoImage);
            }
        }
    }

}
