/*
 * Once local content handling finishes, ignores its Boolean and reports success to the listener's
 * callback with code 0, an empty message and the upload response's DesignSaveResult.
 */
package app.editor;

import com.elrebex.base.model.DesignSaveResult;
import com.elrebex.base.response.BaseResponse;

import app.ResultCallback;

class SaveCompleteCallback implements ResultCallback<Boolean> {
    final SaveResultSubscriber saveResultSubscriber;
    final BaseResponse response;

    SaveCompleteCallback(SaveResultSubscriber subscriber, BaseResponse response) {
        this.saveResultSubscriber = subscriber;
        this.response = response;
    }

    @Override
    public void onComplete(Boolean o) {
        saveResultSubscriber.listener.callback.onResult(0, "", (DesignSaveResult) response.getResult());
    }
}
