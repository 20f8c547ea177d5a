/*
 * Runs one poll of a started task's result, then decides whether to report an outcome or post a
 * fresh poller on the shared Handler. A response with content always passes that content to
 * onContent. A finish reason ends polling with status 0, and a missing one schedules another poll.
 * Empty or failed responses and request errors increase the shared counter and report -1 once it
 * reaches maxAttempts. Because counter and taskId are shared arrays, the count carries across all
 * pollers of one request.
 */
package app.editor;

import android.os.Handler;
import android.text.TextUtils;

import com.elrebex.base.model.HandleChatResult;
import com.elrebex.base.response.BaseListResponse;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

/**
 * Polls the task result every second until it is finished or the attempts run out.
 */
class ChatResultPoller implements Runnable {
    final String[] taskId;
    final AiWritingManager.AiWritingCallback callback;
    final Handler handler;
    /**
     * Shared with every poller of the same request, so rescheduling with a new instance keeps the
     * running count.
     */
    final int[] counter;
    final int[] maxAttempts;
    final AiWritingManager manager;

    ChatResultPoller(AiWritingManager manager, String[] taskId, AiWritingManager.AiWritingCallback callback, Handler handler, int[] counter, int[] maxAttempts) {
        this.manager = manager;
        this.taskId = taskId;
        this.callback = callback;
        this.handler = handler;
        this.counter = counter;
        this.maxAttempts = maxAttempts;
    }

    @Override
    public void run() {
        // Reads the task id at run time from the array that generateText filled in.
        ApiManager.getInstance().getChatResult(taskId[0]).subscribe(new ResponseSubscriber<BaseListResponse<HandleChatResult>>() {
            @Override
            public void onResponse(BaseListResponse<HandleChatResult> response) {
                // A null, unsuccessful or empty result list is treated as "no result yet" and
                // counts as a failed attempt.
                if(response == null || !response.isSucceed() || response.getResultList().getList() == null || response.getResultList().getList().isEmpty()){
                    counter[0]++;
                    // With maxAttempts 60, the 60th empty or failed poll reports -1 and posts
                    // nothing further, which ends polling.
                    if(counter[0] >= maxAttempts[0]){
                        if(callback != null){
                            callback.onStatus(-1);
                        }
                    } else {
                        handler.postDelayed(new ChatResultPoller(manager, taskId, callback, handler, counter, maxAttempts), 1000);
                    }
                } else {
                    // Only the first item of the list is used.
                    HandleChatResult result = response.getResultList().getList().get(0);
                    if(callback != null){
                        callback.onContent(result.content);
                    }
                    // Any finishReason ("stop", "length", ...) ends polling with status 0. Without
                    // one the task is still running, and another poll is scheduled without adding
                    // to the counter.
                    if(!TextUtils.isEmpty(result.finishReason)){
                        // finished
                        if(callback != null){
                            callback.onStatus(0);
                        }
                    } else {
                        handler.postDelayed(new ChatResultPoller(manager, taskId, callback, handler, counter, maxAttempts), 1000);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Request errors use the same counter and limit as empty responses, so a mix of
                // both ends polling once their total reaches the limit.
                counter[0]++;
                if(counter[0] >= maxAttempts[0]){
                    if(callback != null){
                        callback.onStatus(-1);
                    }
                } else {
                    handler.postDelayed(new ChatResultPoller(manager, taskId, callback, handler, counter, maxAttempts), 1000);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        });
    }
}
