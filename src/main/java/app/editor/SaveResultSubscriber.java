/*
 * Handles the server reply to uploading a design zip, updates the edit content's state and reports
 * through the listener's TriCallback. The zip is deleted in both onCompleted and onError. Failures
 * report -100 for errors, -200 for a null reply, or the server's own code and message. On success,
 * the result is reported only after deleteOrMigrateContent calls back.
 */
package app.editor;

import android.text.TextUtils;

import com.elrebex.base.model.DesignSaveResult;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.util.FileUtils;

import app.network.ResponseSubscriber;

class SaveResultSubscriber extends ResponseSubscriber<BaseResponse<DesignSaveResult>> {
    final ZipGenerateListener listener;
    final String zipPath;

    SaveResultSubscriber(ZipGenerateListener listener, String zipPath) {
        this.listener = listener;
        this.zipPath = zipPath;
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
        // 删除ZIP
        FileUtils.deleteFile(zipPath);
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        // State 2 is the value set on each failure path in these classes.
        listener.editContent.updateState(2, true);
        // 删除ZIP
        FileUtils.deleteFile(zipPath);

        String errMsg;
        // 网络异常
        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
            errMsg = e.getMessage();
        } else {
            // Fallback message when the throwable is null or carries no message.
            errMsg = "net error.";
        }
        // 原始请求转发
        listener.callback.onResult(-100, errMsg, null);
    }

    @Override
    public void onResponse(BaseResponse<DesignSaveResult> responseBody) {
        if (responseBody == null) {
            // 没有得到网络数据
            listener.editContent.updateState(2, true);
            listener.callback.onResult(-200, "other throwable.", null);
        } else if (responseBody.isSucceed()) {
            // 请求成功
            listener.editContent.updateState(4, true);
            // No result is sent here. SaveCompleteCallback sends code 0 once the content has been
            // deleted or migrated.
            listener.editManager.deleteOrMigrateContent(listener.editContent, false, new SaveCompleteCallback(this, responseBody));
        } else {
            // 请求错误
            listener.editContent.updateState(2, true);
            // 原始请求转发
            listener.callback.onResult(responseBody.getRet(), responseBody.getMsg(), null);
        }
    }
}
