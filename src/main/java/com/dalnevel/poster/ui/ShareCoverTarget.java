/*
 * Glide target that receives the decoded cover bitmap for a link share. When the bitmap is ready
 * it calls ShareManager.shareLink with the activity and platform code from ShareLinkCallback, the
 * share URL, the bitmap, and the design's name and description from DesignSaveAndShareView, then
 * hides the loading indicator.
 */
package com.dalnevel.poster.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalnevel.poster.k.ShareManager;
import com.dalnevel.poster.l.LoadingUtils;

class ShareCoverTarget extends CustomTarget<Bitmap> {

    final ShareLinkCallback callback;
    final String shareUrl;

    ShareCoverTarget(ShareLinkCallback callback, String shareUrl) {
        this.callback = callback;
        this.shareUrl = shareUrl;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        ShareManager.getInstance().shareLink(callback.view.activity, callback.platform, shareUrl, resource, callback.view.designContent.getName(), callback.view.getShareDescription());
        LoadingUtils.hide();
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {

    }

}
