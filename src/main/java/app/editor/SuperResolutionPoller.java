/*
 * Makes one poll of an enhancement task started by BitmapCache.fetchEnhancedImage. run asks the
 * super-resolution endpoint for the result of the task id in taskId[0]. While the response or its
 * data is missing, it posts a new poller one second later on the shared Handler. Once data is
 * present, it downloads upsample_image with Glide. The id, attempt counter and limit are
 * single-element arrays shared by reference with each new poller. Reaching the limit, an empty
 * upsample_image or a failed download reports null.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.BaseApplication;
import app.ResultCallback;
import app.network.ApiManager;
import app.network.ResponseSubscriber;

import com.elrebex.base.model.AISuperResolutionResult;
import com.elrebex.base.response.BaseResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

class SuperResolutionPoller implements Runnable {
    final BitmapCache owner;
    final String[] taskId;
    final int[] attempts;
    final ResultCallback callback;
    final int[] maxAttempts;
    final Handler handler;

    SuperResolutionPoller(BitmapCache owner, String[] taskId, int[] attempts, ResultCallback callback, int[] maxAttempts, Handler handler) {
        this.owner = owner;
        this.taskId = taskId;
        this.attempts = attempts;
        this.callback = callback;
        this.maxAttempts = maxAttempts;
        this.handler = handler;
    }

    @Override
    public void run() {
        // The task id goes in the first argument, while BitmapCache.superResolve calls the same
        // ApiManager method with an image URL in the second.
        ApiManager.getInstance().getSuperResolution(taskId[0], "").subscribe(new ResponseSubscriber<BaseResponse<AISuperResolutionResult>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                // Errors use an attempt just as pending answers do, so with the limit of 60 a
                // request that keeps failing stops after its 60th error.
                attempts[0] += 1;
                if (attempts[0] >= maxAttempts[0]) {
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                } else {
                    handler.postDelayed(new SuperResolutionPoller(owner, taskId, attempts, callback, maxAttempts, handler), 1000);
                }
            }

            @Override
            public void onResponse(BaseResponse<AISuperResolutionResult> response) {
                attempts[0] += 1;
                // No result code is checked here, unlike CutImagePoller; the presence of data is
                // the only sign that the task has finished.
                if (response == null || !response.isSucceed() || response.getResult() == null || response.getResult().data == null) {
                    if (attempts[0] >= maxAttempts[0]) {
                        if (callback != null) {
                            callback.onComplete(null);
                        }
                    } else {
                        handler.postDelayed(new SuperResolutionPoller(owner, taskId, attempts, callback, maxAttempts, handler), 1000);
                    }
                } else {
                    AISuperResolutionResult result = response.getResult();
                    // Once data exists, an empty upsample_image ends polling with null and is not
                    // retried.
                    if (TextUtils.isEmpty(result.data.upsample_image)) {
                        if (callback != null) {
                            callback.onComplete(null);
                        }
                    } else {
                        // Loaded through the application context, so the download is not tied to
                        // any screen's lifecycle.
                        Glide.with(BaseApplication.getInstance()).asBitmap().load(result.data.upsample_image).into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                if (callback != null) {
                                    callback.onComplete(resource);
                                }
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                if (callback != null) {
                                    callback.onComplete(null);
                                }
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });
                    }
                }
            }
        });
    }
}
