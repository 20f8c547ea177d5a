/*
 * Keeps one shared photo waiting to be restored and runs the restore request. The bitmap is
 * uploaded through BitmapCache, and the returned image URL is passed to fetchEnhancedImage. The
 * enhanced bitmap then goes to the callback, which receives null on any failure. The last
 * successful source and result are kept so that a cached repeat can skip the network.
 */
package com.elrebex.base.manager;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.elrebex.base.DataCallback;

import app.editor.BitmapCache;

/**
 * 照片修复：保存待修复的原图，上传后请求高清修复结果
 */
public class RestoreManager {
    private static RestoreManager instance;

    private Bitmap sourceBitmap;
    private boolean sourceHasAlpha;
    // 上一次修复的原图与结果，isCache为true时直接复用
    private Bitmap lastRestoreSource;
    private Bitmap lastRestoreResult;

    /**
     * The instance is created on first use, and the method is synchronized so concurrent first
     * calls share a single instance.
     */
    public static synchronized RestoreManager getInstance() {
        if (instance == null) {
            instance = new RestoreManager();
        }
        return instance;
    }

    public void setSourceBitmap(Bitmap bitmap, boolean hasAlpha) {
        this.sourceBitmap = bitmap;
        this.sourceHasAlpha = hasAlpha;
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public boolean getSourceHasAlpha() {
        return sourceHasAlpha;
    }

    /**
     * 上传图片（有透明通道时为png）并请求高清修复，结果为null表示失败
     * (as the HD tool does: upload, start the super-resolution task, poll its result with the task id)
     */
    public void restore(Bitmap bitmap, boolean hasAlpha, boolean isCache, DataCallback<Bitmap> callback) {
        // The cache check compares references, so an equal but different Bitmap object is uploaded
        // again.
        if (isCache && bitmap != null && bitmap == lastRestoreSource && lastRestoreResult != null) {
            callback.onComplete(lastRestoreResult);
            return;
        }
        BitmapCache.getInstance().uploadScaledBitmap(bitmap, hasAlpha, imageUrl -> {
            if (TextUtils.isEmpty(imageUrl)) {
                callback.onComplete(null);
                return;
            }
            BitmapCache.getInstance().fetchEnhancedImage(imageUrl, result -> {
                if (result != null) {
                    lastRestoreSource = bitmap;
                    lastRestoreResult = result;
                }
                callback.onComplete(result);
            });
        });
    }
}
