/*
 * Makes one poll of a scribble cut-out task and schedules the next. run asks for the result of the
 * task id in taskId[0] and tries again one second later while the answer is missing, unsuccessful
 * or has a negative code. Once the code is 0, it downloads the image with Glide. The id, attempt
 * counter and limit are single-element arrays from BitmapCache.cutOutWithMask, passed by reference
 * to each new instance, so the count keeps rising along the chain. A positive code, a failed
 * download or reaching the limit ends the chain with null.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.BaseApplication;
import app.ResultCallback;
import app.network.ApiManager;
import app.network.ResponseSubscriber;

import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.CutImageResultModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

class CutImagePoller implements Runnable {
    final BitmapCache owner;
    final String[] taskId;
    final int[] attempts;
    final ResultCallback callback;
    final int[] maxAttempts;
    final Handler handler;

    CutImagePoller(BitmapCache owner, String[] taskId, int[] attempts, ResultCallback callback, int[] maxAttempts, Handler handler) {
        this.owner = owner;
        this.taskId = taskId;
        this.attempts = attempts;
        this.callback = callback;
        this.maxAttempts = maxAttempts;
        this.handler = handler;
    }

    @Override
    public void run() {
        ApiManager.getInstance().getCutImageResultByKey(taskId[0]).subscribe(new ResponseSubscriber<BaseResponse<CutImageResultModel>>() {
            @Override
            public void onResponse(BaseResponse<CutImageResultModel> response) {
                // Counted before the checks, so every answered poll uses an attempt, including the
                // one that succeeds. Example: with a limit of 60, the 60th pending answer reports
                // null instead of scheduling a 61st poll.
                attempts[0] += 1;
                // A negative code is treated the same as a missing answer and is tried again.
                if (response == null || !response.isSucceed() || response.getResult() == null || response.getResult().getCode() < 0) {
                    if (attempts[0] >= maxAttempts[0]) {
                        if (callback != null) {
                            callback.onComplete(null);
                        }
                    } else {
                        handler.postDelayed(new CutImagePoller(owner, taskId, attempts, callback, maxAttempts, handler), 1000);
                    }
                } else if (response.getResult().getCode() != 0) {
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                } else {
                    Glide.with(BaseApplication.getInstance()).asBitmap().load(response.getResult().getImageUrl()).into(new CustomTarget<Bitmap>() {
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

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                // Network errors count as attempts too, so a request that keeps failing stops at
                // the same limit.
                attempts[0] += 1;
                if (attempts[0] >= maxAttempts[0]) {
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                } else {
                    handler.postDelayed(new CutImagePoller(owner, taskId, attempts, callback, maxAttempts, handler), 1000);
                }
            }
        });
    }
}
