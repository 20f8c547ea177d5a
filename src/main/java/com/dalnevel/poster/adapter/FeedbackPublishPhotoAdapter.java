/*
 * Shows the photos attached to a feedback form; an entry flagged isAddPhotoItem draws an add-photo
 * tile with a caption instead of a picture. The photo list is kept by reference, not copied, so
 * changes made to it appear after a notify call. Holders are created through BaseRecyclerAdapter's
 * createItemHolder. A delete tap is passed to dispatchItemEvent with the name "delete", the item
 * and its position, and removal is left to whoever handles that event.
 */
package com.dalnevel.poster.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dalnevel.poster.R;
import com.dalnevel.poster.adapter.viewholder.BaseViewHolder;
import com.dalnevel.poster.model.PublishPhotoModel;

import java.util.List;

public class FeedbackPublishPhotoAdapter extends BaseRecyclerAdapter<FeedbackPublishPhotoAdapter.FeedbackPublishViewHolder> {

    private List<PublishPhotoModel> photos;

    public FeedbackPublishPhotoAdapter(List<PublishPhotoModel> photoPaths) {
        this.photos = photoPaths;
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public FeedbackPublishPhotoAdapter.FeedbackPublishViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_publish_photo, parent, false);
        return new FeedbackPublishViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FeedbackPublishPhotoAdapter.FeedbackPublishViewHolder holder, int position) {
        holder.bindPhoto(photos.get(position), position);
    }

    class FeedbackPublishViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_photo)
        ImageView mIvPhoto;
        @BindView(R.id.iv_delete)
        ImageView mIvDelete;
        @BindView(R.id.tv_upload_photo_text)
        TextView tvUploadPhotoText;

        public FeedbackPublishViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * For the add tile, any pending Glide load into the image view is cleared before the
         * drawable is set, so an earlier photo request from a reused row cannot land on the tile
         * later.
         */
        public void bindPhoto(PublishPhotoModel photoModel, int position) {
            if (photoModel.isAddPhotoItem) {
                Glide.with(itemView.getContext()).clear(mIvPhoto);
                mIvPhoto.setImageResource(R.drawable.ic_add_feedback_photo);
                mIvDelete.setVisibility(View.GONE);
                tvUploadPhotoText.setVisibility(View.VISIBLE);
            } else {
                tvUploadPhotoText.setVisibility(View.GONE);
                // Rows with no photo path stop here, after the caption has been hidden.
                if (TextUtils.isEmpty(photoModel.photoPath)) {
                    return;
                }
                // A background colour of 0 is fully transparent.
                mIvPhoto.setBackgroundColor(0);
                mIvDelete.setVisibility(View.VISIBLE);
                Glide.with(itemView.getContext()).load(photoModel.photoPath).into(mIvPhoto);
            }
        }

        @OnClick(R.id.iv_delete)
        void clickDelete() {
            FeedbackPublishPhotoAdapter adapter = FeedbackPublishPhotoAdapter.this;
            // The position is read once; during a layout change it can be -1, and the click is
            // then ignored.
            int position = getAdapterPosition();
            if (position < 0) {
                return;
            }
            adapter.dispatchItemEvent(this, "delete", mIvDelete,
                    adapter.getItem(position), position);
        }
    }

}
