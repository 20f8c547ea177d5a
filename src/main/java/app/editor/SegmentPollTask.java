/*
 * Fetches the AI segment result for keys[0] and hands it to the callback, or null when polling
 * gives up. A failed attempt schedules a fresh task on the handler. The one-element arrays
 * attemptCount and maxAttempts are shared by every task in the chain, so the count grows across
 * retries. bitmapCache is only passed along to the next task.
 */
package app.editor;

import android.os.Handler;

import com.elrebex.base.model.AISegmentResult;
import com.elrebex.base.response.BaseResponse;

import app.ResultCallback;
import app.network.ApiManager;
import app.network.ResponseSubscriber;

// Polls the segment result, re-posting itself every 500 ms until data arrives or maxAttempts is reached.
class SegmentPollTask implements Runnable{
    final BitmapCache bitmapCache;
    final String [] keys;
    /**
     * A shared counter that each task increments once, when its response or error arrives.
     */
    final int[] attemptCount;
    final ResultCallback callback;
    final int[] maxAttempts;
    final Handler handler;

    SegmentPollTask(BitmapCache bitmapCache, String[] keys,
                   int[] attemptCount, ResultCallback callback, int[] maxAttempts, Handler handler) {
        this.bitmapCache = bitmapCache;
        this.keys = keys;
        this.attemptCount = attemptCount;
        this.callback = callback;
        this.maxAttempts = maxAttempts;
        this.handler = handler;
    }

    @Override
    public void run() {
        ApiManager.getInstance().getSegmentResult(keys[0],0,"").subscribe(new ResponseSubscriber<BaseResponse<AISegmentResult>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                attemptCount[0]++;
                // With maxAttempts[0] at 3, the first and second failures each post a retry, and
                // the third raises the count to 3 and reports null.
                if (attemptCount[0] >= maxAttempts[0]) {
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                } else {
                    // The new task reuses the same arrays, so the attempt count carries over.
                    handler.postDelayed(new SegmentPollTask(bitmapCache, keys, attemptCount, callback, maxAttempts, handler), 500);
                }
            }

            @Override
            public void onResponse(BaseResponse<AISegmentResult> response) {
                boolean isFail = false;
                attemptCount[0]++;
                // A successful response with data ends polling. Code 0 passes the data, and any
                // other code passes null without a retry. A failed response or missing data counts
                // as a retryable failure.
                if (response != null && response.isSucceed()) {
                    if (response.getResult().data != null) {
                        if (response.getResult().code == 0) {
                            // A null callback means the result is simply dropped.
                            if (callback != null) {
                                callback.onComplete(response.getResult().data);
                            }
                        } else {
                            if (callback != null) {
                                callback.onComplete(null);
                            }
                        }
                    } else {
                        isFail = true;
                    }
                } else {
                    isFail = true;
                }

                if (isFail) {
                    if (attemptCount[0] >= maxAttempts[0]) {
                        if (callback != null) {
                            callback.onComplete(null);
                        }
                    } else {
                        handler.postDelayed(new SegmentPollTask(bitmapCache, keys, attemptCount, callback, maxAttempts, handler), 500);
                    }
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        });

    }
}
