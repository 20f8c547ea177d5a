/*
 * Receives the path of the generated upload zip and uploads it with the work's id and name,
 * letting SaveResultSubscriber handle the reply. A missing or empty path sets state 2 and reports
 * -1.
 */
package app.editor;

import android.text.TextUtils;

import com.elrebex.base.model.EditContent;
import com.elrebex.base.util.FileUtils;

import app.TriCallback;
import rx.functions.Action1;
import app.network.ApiManager;

class ZipGenerateListener implements Action1<String> {
    final TriCallback callback;
    final EditContent editContent;
    final DesignEditManager editManager;

    ZipGenerateListener(DesignEditManager editManager, EditContent editContent, TriCallback callback) {
        this.editManager = editManager;
        this.editContent = editContent;
        this.callback = callback;
    }

    @Override
    public void call(String filePath) {
        // Both checks are needed: a non-empty path may still name a file that was never written.
        if (!TextUtils.isEmpty(filePath) && FileUtils.isFileExist(filePath)) {
            // 压缩文件生成成功
            ApiManager.getInstance().saveUserWorks(editContent.worksId, filePath, editContent.name).subscribe(new SaveResultSubscriber(this, filePath));
        } else {
            // 压缩文件生成失败
            editContent.updateState(2, true);
            // No result object is passed on this failure.
            callback.onResult(-1, "generate upload zip failed.", null);
        }
    }
}
