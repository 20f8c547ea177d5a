/*
 * Finds the photo, delete and caption views of a feedback photo row by resource id and stores them
 * in the holder's fields; a missing view fails with the quoted field description. Delete taps go
 * through a debouncing listener to the holder's clickDelete. unbind nulls the fields and removes
 * the listener, and a second call throws IllegalStateException.
 */
package com.dalnevel.poster.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class FeedbackPublishPhotoAdapter$FeedbackPublishViewHolder_ViewBinding implements Unbinder {

    private FeedbackPublishPhotoAdapter.FeedbackPublishViewHolder target;
    /**
     * Kept so unbind can remove the click listener installed here.
     */
    private View deleteClickView;

    @UiThread
    public FeedbackPublishPhotoAdapter$FeedbackPublishViewHolder_ViewBinding(FeedbackPublishPhotoAdapter.FeedbackPublishViewHolder target, View source) {
        this.target = target;
        target.mIvPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'mIvPhoto'", ImageView.class);
        View view = Utils.findRequiredView(source, R.id.iv_delete, "field 'mIvDelete' and method 'clickDelete'");
        target.mIvDelete = Utils.castView(view, R.id.iv_delete, "field 'mIvDelete'", ImageView.class);
        deleteClickView = view;
        // ButterKnife's debouncing listener ignores repeat taps in quick succession before calling
        // doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickDelete();
            }
        });
        target.tvUploadPhotoText = Utils.findRequiredViewAsType(source, R.id.tv_upload_photo_text, "field 'tvUploadPhotoText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FeedbackPublishPhotoAdapter.FeedbackPublishViewHolder holder = target;
        if (holder == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
        holder.mIvPhoto = null;
        holder.mIvDelete = null;
        holder.tvUploadPhotoText = null;
        deleteClickView.setOnClickListener(null);
        deleteClickView = null;
    }
}
