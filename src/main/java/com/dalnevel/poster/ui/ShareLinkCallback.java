/*
 * Subscriber for the share-URL request sent by DesignSaveAndShareView.shareWithPlatform. On
 * success it loads the design's cover as a bitmap with Glide and hands it, with the URL, to
 * ShareCoverTarget. A request error, a null or unsuccessful response, or a failed cover load each
 * hides the loading indicator and shows a toast. It keeps the view and platform code so the target
 * can read them.
 */
package com.dalnevel.poster.ui;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalnevel.poster.R;
import com.dalnevel.poster.g.ResponseSubscriber;
import com.dalnevel.poster.l.LoadingUtils;
import com.dalnevel.poster.l.ToastUtils;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.response.ShareUrlModel;

class ShareLinkCallback extends ResponseSubscriber<BaseResponse<ShareUrlModel>> {

    /**
     * Source of the activity, design content and share description; platform is the code 0 to 3
     * from the clicked button.
     */
    final DesignSaveAndShareView view;
    final int platform;

    ShareLinkCallback(DesignSaveAndShareView view, int platform) {

        this.view = view;
        this.platform = platform;

    }

    @Override
    public void onCompleted() {
        super.onCompleted();
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        LoadingUtils.hide();
        ToastUtils.showToast(R.string.mine_team_share_error);
    }

    @Override
    public void onResponse(BaseResponse<ShareUrlModel> response) {
        // A null response hides the loading indicator and informs the user.
        if (response == null) {
            LoadingUtils.hide();
            ToastUtils.showToast(R.string.mine_team_share_error);
            return;
        }

        if (response.isSucceed()) {
            // The indicator is hidden here before the cover loads; ShareCoverTarget hides it again
            // after sharing.
            LoadingUtils.hide();
            final String shareUrl = response.getResult().getShareUrl();

            // Glide.with(Activity) ties the cover load to the activity's lifecycle.
            Glide.with((Activity) view.activity)
                    .asBitmap()
                    .load(view.designContent.getCover())
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            LoadingUtils.hide();
                            ToastUtils.showErrorToast("获取略缩图失败");
                            // Returning false lets Glide also pass the failure on to the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets the bitmap reach
                            // ShareCoverTarget.onResourceReady; returning true would stop the
                            // share from happening.
                            return false;
                        }
                    })
                    .into(new ShareCoverTarget(this, shareUrl));
        } else {
            LoadingUtils.hide();
            ToastUtils.showErrorToast("获取分享链接失败:" + response.getMsg());
        }
    }
}
