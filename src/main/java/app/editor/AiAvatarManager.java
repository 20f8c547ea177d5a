/*
 * Uploads a batch of local images as one server task and then fetches that task's avatar detail,
 * keeping the task id in one shared instance. uploadImages re-encodes each existing file into a
 * fresh cache subdirectory, uploads the copies under that subdirectory's random UUID and, on
 * success, keeps the UUID as taskId. fetchAvatarDetail then queries with that id and the last
 * value given to setRequestTime. Until an upload succeeds, fetchAvatarDetail does nothing.
 */
package app.editor;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.ResultCallback;
import app.network.ApiManager;
import app.network.ResponseSubscriber;
import com.elrebex.base.model.AIAvatarDetail;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.CacheKeyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AiAvatarManager {
    private static AiAvatarManager instance = null;
    public static interface AvatarDetailCallback {
        void onResult(String taskId, int resultCode, String msg, AIAvatarDetail detail);
    }

    private AIAvatarDetail avatarDetail;
    private String taskId = null;
    private int imageCount = 0;
    private int retryLimit = 0;
    private long requestTime = 0;

    /**
     * Creates the instance on first use; the second null check inside the lock stops two threads
     * racing on the first call from building two instances.
     */
    public static AiAvatarManager getInstance() {
        if (instance == null) {
            synchronized (AiAvatarManager.class) {
                if (instance == null) {
                    instance = new AiAvatarManager();
                }
            }
        }
        return instance;
    }

    public void fetchAvatarDetail(int offset, int limit, AvatarDetailCallback callback)
    {
        // No callback fires here, so a caller waiting on one gets nothing while no upload has
        // succeeded.
        if (TextUtils.isEmpty(taskId)) {
            return;
        }

        ApiManager.getInstance().getAvatarDetail(taskId, offset, limit, requestTime).subscribe(new ResponseSubscriber<BaseResponse<AIAvatarDetail>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (callback != null) {
                    // -1 with an empty message marks a transport error; taskId is read when this
                    // runs, not when the request was sent.
                    callback.onResult(taskId, -1, "", null);
                }
            }

            @Override
            public void onResponse(BaseResponse<AIAvatarDetail> response) {
                if (response == null || !response.isSucceed()) {
                    if (callback != null) {
                        // A null response reaches this branch and is reported as a failure.
                        callback.onResult(taskId, response != null ? response.getRet() : -1, response != null ? response.getMsg() : "", null);
                    }
                    return;
                }
                AIAvatarDetail detail = response.getResult();
                // A successful response with no result is still reported as success; the
                // callers only need the code.
                if (callback != null) {
                    callback.onResult(taskId, 0, "", detail);
                }
            }
        });
    }

    public void uploadImages(List<String> imagePaths, ResultCallback<Integer> callback)
    {
        if (imagePaths == null || imagePaths.isEmpty() || callback == null) {
            return;
        }

        // Cleared first so that detail requests made during this upload, or after it fails, are
        // skipped instead of querying the previous task.
        taskId = null;

        // 上传图片文件暂时存放的文件夹id
        final String subFolder = UUID.randomUUID().toString();
        // 复制重命名文件,并添加到上传列表
        List<String> filePaths = new ArrayList<>();
        for (String filePath : imagePaths) {
            if (!FileUtils.exists(filePath)) {
                continue;
            }
            String destPath = CacheKeyUtil.getSubDirectory(subFolder) + UUID.randomUUID().toString() + ".jpg";
            Bitmap bitmap = ToolMenuManager.getInstance().loadScaledBitmap(filePath, 2000);
            // Files that fail to decode or save are dropped silently; the upload is still sent
            // even if the list ends up empty.
            if (bitmap != null) {
                if (ImageUtil.saveBitmapToFile(bitmap,destPath, false, 90)) {
                    filePaths.add(destPath);
                }
            }
        }

        ApiManager.getInstance().uploadFiles(subFolder, filePaths).subscribe(new ResponseSubscriber<BaseResponse>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (callback != null) {
                    // -200 marks a transport error, distinct from any server ret code.
                    callback.onComplete(-200);
                }
                FileUtils.deleteDir(CacheKeyUtil.getSubDirectory(subFolder));
            }

            @Override
            public void onResponse(BaseResponse response) {
                if (response != null && response.isSucceed()) {
                    // Only a successful response makes the subfolder id the active task; otherwise
                    // taskId stays null from the reset above.
                    taskId = subFolder;
                }

                if (callback != null) {
                    // Passes the server ret code, or -100 for a null response.
                    callback.onComplete(response != null ? response.getRet() : -100);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();

                // Deletes the re-encoded copies after the upload ends; the caller's original files
                // are not touched.
                FileUtils.deleteDir(CacheKeyUtil.getSubDirectory(subFolder));
            }
        });
    }

    public int getImageCount() {
        return imageCount;
    }

    public AIAvatarDetail getAvatarDetail() {
        return avatarDetail;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public void setAvatarDetail(AIAvatarDetail avatarDetail) {
        this.avatarDetail = avatarDetail;
    }
}
