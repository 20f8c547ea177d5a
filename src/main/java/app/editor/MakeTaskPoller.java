/*
 * Performs one status check for a background generation task and reschedules itself until the task
 * ends or the poll budget runs out. Each run requests the result for taskId[0]. A transport error,
 * an unsuccessful response or a result without data counts one poll: it reports PROCESSING and
 * posts a new poller one second later, or reports FAILED once the count reaches maxPollCount[0]. A
 * result with data ends polling with SUCCEED and that data when its code is 0, FAILED otherwise.
 */
package app.editor;

import android.os.Handler;

import app.TriCallback;
import app.network.ApiManager;
import app.network.ResponseSubscriber;
import com.elrebex.base.model.AIBackgroundMakeDetail;
import com.elrebex.base.model.AIPaintingResult;
import com.elrebex.base.response.BaseResponse;

class MakeTaskPoller implements Runnable {
    final AiBackgroundMaker maker;
    /**
     * Shared one-element holders: each reposted poller gets the same arrays, so pollCount keeps
     * rising across runs instead of restarting at zero.
     */
    final String[] taskId;
    final int[] pollCount;
    final TriCallback callback;
    final int[] maxPollCount;
    final Handler handler;

    MakeTaskPoller(AiBackgroundMaker aiBackgroundMaker, String[] taskId, int[] pollCount, TriCallback callback, int[] maxPollCount, Handler handler) {
        this.maker = aiBackgroundMaker;
        this.taskId = taskId;
        this.pollCount = pollCount;
        this.callback = callback;
        this.maxPollCount = maxPollCount;
        this.handler = handler;
    }

    @Override
    public void run() {
        ApiManager.getInstance().getPaintingResult(this.taskId[0]).subscribe(new ResponseSubscriber<BaseResponse<AIPaintingResult>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                pollCount[0] = pollCount[0] + 1;
                // With maxPollCount 120, polls 1 to 119 report PROCESSING and repost; the 120th
                // failure reports FAILED and stops.
                if (pollCount[0] >= maxPollCount[0]) {
                    if (callback != null) {
                        callback.onResult(taskId[0], AIBackgroundMakeDetail.MAKE_STATUS_FAILED, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(taskId[0], AIBackgroundMakeDetail.MAKE_STATUS_PROCESSING, null);
                    }
                    handler.postDelayed(new MakeTaskPoller(maker, taskId, pollCount, callback, maxPollCount, handler), 1000);
                }
            }

            @Override
            public void onResponse(BaseResponse<AIPaintingResult> response) {
                pollCount[0] = pollCount[0] + 1;
                if (response == null || !response.isSucceed()) {
                    if (pollCount[0] >= maxPollCount[0]) {
                        if (callback != null) {
                            callback.onResult(taskId[0], AIBackgroundMakeDetail.MAKE_STATUS_FAILED, null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(taskId[0], AIBackgroundMakeDetail.MAKE_STATUS_PROCESSING, null);
                        }
                        handler.postDelayed(new MakeTaskPoller(maker, taskId, pollCount, callback, maxPollCount, handler), 1000);
                    }
                } else if (response.getResult().data != null) {
                    if (response.getResult().code == 0) {
                        if (callback != null) {
                            callback.onResult(taskId[0], AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED, response.getResult().data);
                        }
                    } else if (callback != null) {
                        callback.onResult(taskId[0], AIBackgroundMakeDetail.MAKE_STATUS_FAILED, null);
                    }
                } else if (pollCount[0] >= maxPollCount[0]) {
                    if (callback != null) {
                        callback.onResult(taskId[0], AIBackgroundMakeDetail.MAKE_STATUS_FAILED, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(taskId[0], AIBackgroundMakeDetail.MAKE_STATUS_PROCESSING, null);
                    }
                    handler.postDelayed(new MakeTaskPoller(maker, taskId, pollCount, callback, maxPollCount, handler), 1000);
                }
            }
        });
    }
}
