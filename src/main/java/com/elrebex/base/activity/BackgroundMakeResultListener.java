/*
 * Turns a status report for one background-generation request into callbacks for the template list
 * screen. Each report first records its status under the image URL in the activity's shared
 * statusMap. A success with result images loads the first image as a bitmap through Glide and
 * passes it to the QuintCallback. A success without images, or a failure, is reported with null
 * values instead. Every callback carries the index given at construction.
 */
package com.elrebex.base.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.QuintCallback;
import app.TriCallback;

import com.elrebex.base.model.AIBackgroundMakeDetail;
import com.elrebex.base.model.AIPaintingResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.HashMap;

class BackgroundMakeResultListener implements TriCallback<String, Integer, AIPaintingResult.AIPaintingData> {

    /**
     * Owner of the shared statusMap and the context that the Glide load is bound to.
     */
    final AIBackgroundTemplateListActivity activity;
    final QuintCallback listener;
    /**
     * Passed back unchanged as the first argument of every listener call, so the receiver can tell
     * which request finished.
     */
    final int index;

    @Override
    public void onResult(String imageUrl, Integer status, AIPaintingResult.AIPaintingData data) {
        // A report without a URL updates nothing in the map, but the status branches below still
        // run.
        if (!TextUtils.isEmpty(imageUrl)) {
            // The map is created lazily on the first non-empty URL, so it is null until then.
            if (activity.statusMap == null) {
                activity.statusMap = new HashMap<>();
            }
            activity.statusMap.put(imageUrl, status);
        }
        if (AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED == status) {

            if (data != null && data.result_images != null && !data.result_images.isEmpty()) {
                // Memory and disk caching are both skipped, so each success downloads the image
                // again instead of reusing an earlier bitmap.
                Glide.with(activity)
                        .asBitmap()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .load(data.result_images.get(0).imageUrl)
                        .into(new com.elrebex.base.activity.ImageResultTarget(this, data));
            } else {
                // A success with no images is reported the same way as a failure, with null bitmap
                // and data. Statuses other than succeeded and failed are only recorded in the map.
                if (listener != null) {
                    listener.onResult(index, null, null, null, true);
                }
            }

        } else if (AIBackgroundMakeDetail.MAKE_STATUS_FAILED == status) {
            if (listener != null) {
                listener.onResult(index, null, null, null, true);
            }
        }
    }

    /**
     * Receives the bitmap of the first result image and hands it on to the listener.
     */
    class ImageResultTarget extends CustomTarget<Bitmap> {
        /**
         * Kept so the bitmap callback can pass the generation data along with the image.
         */
        private final AIPaintingResult.AIPaintingData data;

        ImageResultTarget(AIPaintingResult.AIPaintingData data) {
            this.data = data;
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            if (listener != null) {
                listener.onResult(index, resource, data, null, true);
            }
        }

        /**
         * The target keeps no reference to the bitmap, so there is nothing to release when the
         * load is cleared.
         */
        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
        }
    }

    BackgroundMakeResultListener(AIBackgroundTemplateListActivity activity, QuintCallback listener, int index) {
        this.activity = activity;
        this.listener = listener;
        this.index = index;
    }
}
