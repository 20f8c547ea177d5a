/*
 * Runs one poll for a submitted painting task and schedules the next one when needed. A failed
 * call, or a reply with no data yet, increments the shared counter and posts a fresh PollTask one
 * second later. Once the counter reaches the limit, the callback gets null. A reply that carries
 * data ends polling: the data is passed on when its code is 0, and null otherwise. The counter,
 * limit and task id are arrays shared with AiPaintingManager.submitImageTask, so every task in one
 * chain counts against the same budget.
 */
package app.editor;

import android.os.Handler;

import com.elrebex.base.model.AIPaintingResult;
import com.elrebex.base.response.BaseResponse;

import app.ResultCallback;
import app.network.ApiManager;
import app.network.ResponseSubscriber;

class PollTask implements Runnable
{
    final AiPaintingManager manager;
    /**
     * These arrays are shared by reference across the chain, never copied, so an increment in one
     * PollTask is seen by the next.
     */
    final String[] taskIds;
    final int[] pollCount;
    final ResultCallback callback;
    final int[] maxPolls;
    final Handler handler;

    PollTask(AiPaintingManager manager, String[] taskIdsRef, int[] currentOffset, ResultCallback callback, int[] maxCount, Handler handler)
    {
        this.manager = manager;
        taskIds = taskIdsRef;
        pollCount = currentOffset;
        this.callback = callback;
        maxPolls = maxCount;
        this.handler = handler;

    }

    @Override
    public void run()
    {
        // taskIds[0] is read when the poll runs; submitImageTask stores it before posting the
        // first task.
        ApiManager.getInstance().getPaintingResultByTask(taskIds[0]).subscribe(new ResponseSubscriber<BaseResponse<AIPaintingResult>>()
        {
            @Override
            public void onError(Throwable t)
            {
                super.onError(t);

                // A network error uses up one attempt, the same as an unsuccessful reply.
                pollCount[0]++;
                if (pollCount[0] >= maxPolls[0])
                {
                    if (callback != null)
                    {
                        callback.onComplete(null);
                    }
                }
                else
                {
                    handler.postDelayed(new PollTask(manager, taskIds, pollCount, callback, maxPolls, handler), 1000);
                }
            }

            @Override
            public void onResponse(BaseResponse<AIPaintingResult> response)
            {
                // The counter goes up before the checks. With a limit of 120, the 120th
                // unsuccessful attempt reports null instead of scheduling another poll.
                pollCount[0]++;
                if (response == null || !response.isSucceed())
                {
                    if (pollCount[0] >= maxPolls[0])
                    {
                        if (callback != null)
                        {
                            callback.onComplete(null);
                        }
                    }
                    else
                    {
                        handler.postDelayed(new PollTask(manager, taskIds, pollCount, callback, maxPolls, handler), 1000);
                    }
                }
                else if (response.getResult().data == null)
                {
                    if (pollCount[0] >= maxPolls[0])
                    {
                        if (callback != null)
                        {
                            callback.onComplete(null);
                        }
                    }
                    else
                    {
                        handler.postDelayed(new PollTask(manager, taskIds, pollCount, callback, maxPolls, handler), 1000);
                    }
                }
                else
                {
                    // Once data is present, polling stops whatever the outcome: code 0 delivers
                    // the data, and any other code delivers null.
                    if (response.getResult().code == 0)
                    {
                        if (callback != null)
                        {
                            callback.onComplete(response.getResult().data);
                        }
                    }
                    else
                    {
                        if (callback != null)
                        {
                            callback.onComplete(null);
                        }
                    }
                }
            }
        });
    }
}
