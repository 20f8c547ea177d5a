/*
 * Receives a generated background image from Glide and passes it, with the listener's row index,
 * to the listener's callback.
 */
package com.elrebex.base.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.editor.AiBackgroundMaker;
import com.elrebex.base.model.AIPaintingResult;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

class ImageResultTarget extends CustomTarget<Bitmap> {
    final BackgroundMakeResultListener listener;
    final AIPaintingResult.AIPaintingData data;

    /**
     * A result flagged safe (isUnsafe 0) is masked with the activity's secondBitmap, and the
     * cropped subject is overlaid at drawRect on the output canvas to form the preview. An unsafe
     * result is passed on unchanged as both bitmaps. The first result image's URL becomes the file
     * path, and any non-zero isUnsafe becomes true.
     */
    @Override
    public void onResourceReady(@NonNull Bitmap resultBitmap, @Nullable Transition<? super Bitmap> transition) {
        // With no callback the loaded bitmap is dropped.
        if (null == listener.listener)
        {
            return;
        }
        Bitmap drawBitmap = resultBitmap;
        Bitmap previewBitmap = resultBitmap;
        if (0 == data.result_images.get(0).isUnsafe)
        {
            //非违规结果才叠加前景
            drawBitmap = AiBackgroundMaker.getInstance().applyMask(resultBitmap, listener.activity.secondBitmap);
            previewBitmap = AiBackgroundMaker.getInstance().overlayBitmap(drawBitmap, listener.activity.croppedBitmap, listener.activity.drawRect, listener.activity.outputWidth, listener.activity.outputHeight);
        }
        listener.listener.onResult(listener.index, drawBitmap, previewBitmap, data.result_images.get(0).imageUrl, data.result_images.get(0).isUnsafe != 0);
    }

    ImageResultTarget(BackgroundMakeResultListener listener, AIPaintingResult.AIPaintingData data) {
        super();
        this.listener = listener;
        this.data = data;
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        if (null == listener.listener)
        {
            return;
        }
        // The image could not be loaded, so the row is reported with no bitmaps.
        listener.listener.onResult(listener.index, null, null, null, true);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
