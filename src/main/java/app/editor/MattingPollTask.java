/*
 * Polls the cut-out service for one matting task and, once the mask image is ready, applies it to
 * the caller's bitmap. Each run sends one result request. A failed request, an unsuccessful
 * response or a negative result code posts a fresh MattingPollTask one second later on the same
 * Handler. The task id, attempt count and limit live in one-element arrays that every task in the
 * chain shares. Code 0 downloads the mask with Glide and combines it natively. A positive code, or
 * reaching the limit, ends the chain with -100.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.BaseApplication;
import app.BiCallback;
import app.network.ApiManager;
import app.network.ResponseSubscriber;

import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.CutImageResultModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

class MattingPollTask implements Runnable {
    final MattingManager manager;
    final String[] taskId;
    /**
     * Incremented once per completed request, whether it failed or not, and compared with
     * maxPolls[0] to decide whether to retry.
     */
    final int[] pollCount;
    final Bitmap original;
    final BiCallback callback;
    final int[] maxPolls;
    final Handler handler;


    /**
     * Stores the array references, not copies, so a reposted task sees the id and the count the
     * previous task left behind.
     */
    MattingPollTask(MattingManager manager, String[] taskId, int[] pollCount, Bitmap original, BiCallback callback,int[] maxPolls, Handler handler) {
        this.manager = manager;
        this.taskId = taskId;
        this.pollCount = pollCount;
        this.original = original;
        this.callback = callback;
        this.maxPolls = maxPolls;
        this.handler = handler;

    }

    @Override
    public void run() {
        ApiManager.getInstance().getCutImageResult(taskId[0], "")
                .subscribe(new ResponseSubscriber<BaseResponse<CutImageResultModel>>() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The count goes up before the limit check, so the limit is the total
                        // number of requests. With maxPolls[0] = 60, the 60th failure reports -100
                        // and posts nothing.
                        pollCount[0]++;
                        if (pollCount[0] >= maxPolls[0]) {
                            if (callback != null) {
                                callback.onResult( -100, null);
                            }
                        } else {
                            handler.postDelayed(new MattingPollTask(manager, taskId, pollCount, original, callback,maxPolls, handler), 1000);
                        }
                    }

                    @Override
                    public void onResponse(BaseResponse<CutImageResultModel> response) {
                        pollCount[0]++;
                        if (response != null && response.isSucceed()
                                && response.getResult() != null
                                && response.getResult().getCode() >= 0) {
                            // Only code 0 downloads the mask. A positive code goes to the else
                            // branch below and ends the chain at once with -100, with no retry.
                            if (response.getResult().getCode() == 0) {
                                // get result
                                Glide.with(BaseApplication.getInstance())
                                        .asBitmap()
                                        .load(response.getResult().getImageUrl())
                                        .into(new CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap mask, @Nullable Transition<? super Bitmap> transition) {
                                                // The output bitmap has the original's size and is
                                                // filled by applyMaskBitmap. When that call returns
                                                // false, the callback still receives code 0 but with
                                                // a null bitmap, so callers must check the bitmap as
                                                // well as the code.
                                                Bitmap resultBmp = Bitmap.createBitmap(original.getWidth(),original.getHeight(), Bitmap.Config.ARGB_8888);

                                                boolean success = NativeImageUtils.applyMaskBitmap(original,mask,resultBmp);
                                                if (!success){
                                                    resultBmp=null;
                                                }
                                                if (callback != null) {
                                                    callback.onResult( 0, resultBmp);
                                                }
                                            }

                                            // A failed mask download is reported as -100 and does
                                            // not restart polling.
                                            @Override
                                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                if (callback != null) {
                                                    callback.onResult( -100, null);
                                                }
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {

                                            }
                                        });
                            } else {
                                if (callback != null) {
                                    callback.onResult( -100, null);
                                }
                            }
                        } else {
                            // Same limit rule as in onError: this request has already been
                            // counted, so the chain stops once pollCount[0] reaches maxPolls[0].
                            if (pollCount[0] >= maxPolls[0]) {
                                if (callback != null) {
                                    callback.onResult( -100, null);
                                }
                            } else {
                                handler.postDelayed(new MattingPollTask(manager, taskId, pollCount, original, callback,maxPolls, handler), 1000);
                            }
                        }

                    }
                });
    }
}
