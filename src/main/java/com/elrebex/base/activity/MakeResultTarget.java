/*
 * Glide target that receives a generated image and reports it, with the item's position, to the
 * listener held by MakeResultCallback. Only the first entry of result_images is read. A safe
 * result is masked with the activity's mask and overlaid with the subject to form the preview; an
 * unsafe one is passed unchanged as both bitmaps.
 */
package com.elrebex.base.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.model.AIPaintingResult;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.editor.AiBackgroundMaker;

class MakeResultTarget extends CustomTarget<Bitmap> {
    final MakeResultCallback callback;
    final AIPaintingResult.AIPaintingData data;

    MakeResultTarget(MakeResultCallback callback, AIPaintingResult.AIPaintingData data) {
        this.callback = callback;
        this.data = data;
    }
    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        if(null == callback.quintCallback)
        {
            return;
        }

        Bitmap resultBitmap = resource;
        Bitmap resultPreviewBitmap = resource;
        // An isUnsafe of 0 means safe; the masked image becomes the result and the overlay at
        // canvas size becomes the preview.
        if(0 == data.result_images.get(0).isUnsafe)
        {
            Bitmap maskBitmap = AiBackgroundMaker.getInstance().applyMask(resource, callback.activity.mMaskBitmap);
            resultPreviewBitmap = AiBackgroundMaker.getInstance().overlayBitmap(maskBitmap, callback.activity.mCropBitmap, callback.activity.mDrawRect, callback.activity.mCanvasWidth, callback.activity.mCanvasHeight);

            resultBitmap = maskBitmap;
        }

        callback.quintCallback.onResult(callback.position, resultBitmap, resultPreviewBitmap, data.result_images.get(0).imageUrl, 0 != data.result_images.get(0).isUnsafe);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        if(null == callback.quintCallback)
        {
            return;
        }

        // The image could not be loaded, so the position is reported with no bitmaps.
        callback.quintCallback.onResult(callback.position, null, null, data.result_images.get(0).imageUrl, 0 != data.result_images.get(0).isUnsafe);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {

    }
}
