/*
 * Cuts the subject out of a photo through a remote service, and keeps the outcome for later
 * editing screens. matte downscales and validates the bitmap, saves it to a cache file and sends
 * it with cutImage. When a task id comes back, polling passes to a chain of MattingPollTask
 * objects posted on a main-looper Handler, and the cut-out bitmap or a negative error code arrives
 * through the BiCallback. loadResult fetches an already known task once, without polling. The
 * singleton also holds a result bitmap, an original flag, a crop mode, a state and a
 * MattingResult, which are written only by setImage and the setters.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.BaseApplication;
import app.BiCallback;
import app.network.ApiManager;
import app.network.ResponseSubscriber;

import com.elrebex.base.model.MattingResult;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.CutImageResponse;
import com.elrebex.base.response.CutImageResultModel;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.CacheKeyUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.UUID;

public class MattingManager{
    private static MattingManager instance;
    private Bitmap resultBitmap = null;
    /**
     * Flag stored by setImage. The Bitmap parameter of matte has the same name and hides this
     * field inside that method.
     */
    private boolean original = false;
    private MattingResult mattingResult = null;
    private int state;
    private int cropMode;
    /**
     * Lazily creates the single shared instance. The second null check inside the lock stops two
     * threads that both saw null from each creating one.
     */
    public static MattingManager getInstance() {
        if (instance == null){
            synchronized (MattingManager.class){
                if (instance == null){
                    instance = new MattingManager();
                }
            }
        }
        return instance;
    }


    /**
     * Result codes passed to callback: -1 for a null bitmap, -2 when a side is under 32 pixels
     * after downscaling, -3 when the cache file cannot be written, -100 for upload or polling
     * failure, and 0 with the matted bitmap. With a null callback the work still runs, but nothing
     * is reported.
     */
    public void matte(Bitmap original,final BiCallback<Integer, Bitmap> callback) {
        if (original == null) {
            if (callback != null) {
                callback.onResult(-1, null);
            }
            return;
        }

        // 原始图片最大限制为1900，超过1900进行一次缩放，保证图片小于等于1900
        Bitmap mImageBitmap = original;
        if (mImageBitmap.getWidth() > 1900 || mImageBitmap.getHeight() > 1900) {
            mImageBitmap = ImageUtil.fitWithinBounds(mImageBitmap, 1900, 1900);
        }

        // 缩放后的图片宽高不能小于32
        if (mImageBitmap.getWidth() < 32 || mImageBitmap.getHeight() < 32) {
            if (callback != null) {
                callback.onResult(-2, null);
            }
            return;
        }

        // 保存图片到本地
        final String filePath = CacheKeyUtil.getPhotoPath(UUID.randomUUID().toString(), false);
        if (!ImageUtil.saveBitmapDefault(mImageBitmap, filePath,false)) {
            if (callback != null) {
                callback.onResult(-3, null);
            }
            return;
        }

        // One-element arrays act as mutable boxes shared by every MattingPollTask in this chain,
        // so the task id, attempt count and limit persist across reposts.
        final String[] taskId = {null};
        final int[] count = {0};
        // 60 attempts in total. The first poll runs 2 seconds after the task id arrives, and each
        // retry runs 1 second after the previous reply, so without network delay the chain gives
        // up after about 2 + 59 = 61 seconds.
        final int[] maxPolls = {60};

        // Because the Handler is bound to the main looper, every MattingPollTask.run starts on the
        // main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        ApiManager.getInstance().cutImage("1",filePath)
                .subscribe(new ResponseSubscriber<BaseResponse<CutImageResponse>>() {

                    @Override
                    public void onCompleted() {
                        // The cache file is also removed in onError, so it is deleted whether the
                        // stream ends normally or with an error.
                        super.onCompleted();
                        // 删除本地缓存的图片
                        FileUtils.deleteFile(filePath);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        FileUtils.deleteFile(filePath);
                        if (callback != null) {
                            callback.onResult(-100, null);
                        }
                    }

                    @Override
                    public void onResponse(BaseResponse<CutImageResponse> response) {
                        // A successful response without a task id counts as failure, since polling
                        // needs the id. The id is written into the shared box before the first
                        // poll is posted.
                        if (response != null && response.isSucceed()
                                && response.getResult() != null
                                && !TextUtils.isEmpty(response.getResult().getTaskId())) {
                            taskId[0] = response.getResult().getTaskId();
                            handler.postDelayed(new MattingPollTask(MattingManager.this, taskId, count, original, callback,maxPolls, handler), 2000);
                        } else {
                            if (callback != null) {
                                callback.onResult(-100, null);
                            }
                        }
                    }
                });
    }


    /**
     * Fetches one result with no retry. It reports -100 for a network error, an unsuccessful
     * response, a negative code, a code other than 0, or code 0 with an empty image URL; -102 when
     * the image cannot be loaded; and 0 with the bitmap otherwise. An empty task id returns at
     * once without calling the callback.
     */
    public void loadResult(String taskId,BiCallback< Integer, Bitmap> callback) {
        if (TextUtils.isEmpty(taskId)) {
            return;
        }

        ApiManager.getInstance().getCutImageResult("",taskId)
                .subscribe(new ResponseSubscriber<BaseResponse<CutImageResultModel>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (callback != null) {
                            callback.onResult( -100, null);
                        }
                    }

                    @Override
                    public void onResponse(BaseResponse<CutImageResultModel> response) {
                        if (response == null || !response.isSucceed() || response.getResult() == null
                                || response.getResult().getCode() < 0) {
                            if (callback != null) {
                                callback.onResult( -100, null);
                            }
                            return;
                        }

                        if (response.getResult().getCode() == 0 && !TextUtils.isEmpty(response.getResult().getImageUrl())) {
                            // Loaded through the application context, so the download is not tied
                            // to any activity's lifecycle.
                            Glide.with(BaseApplication.getInstance())
                                    .asBitmap()
                                    .load(response.getResult().getImageUrl())
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                            super.onLoadFailed(errorDrawable);
                                            if (callback != null) {
                                                callback.onResult(-102, null);
                                            }
                                        }

                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            if (callback != null) {
                                                callback.onResult(resource != null ? 0 : -101, resource);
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
                    }
                });
    }

    /**
     * A null bitmap leaves both the stored bitmap and the flag unchanged. For example, a 6000x2000
     * bitmap gives maxScale = min(3000/6000, 3000/2000) = min(0.5, 1.5) = 0.5, applied to both
     * axes. A 3000x3000 bitmap is stored as is.
     */
    public void setImage(Bitmap bitmap, boolean original) {
        if (bitmap == null) {
            return ;
        }
       if (bitmap.getWidth()>3000||bitmap.getHeight()>3000){
           float maxScale = Math.min(3000.0f/bitmap.getWidth(), 3000.0f/bitmap.getHeight());
           this.resultBitmap = ImageUtil.resizeBitmap(bitmap,maxScale,maxScale);
       }else {
           this.resultBitmap = bitmap;
       }
        this.original = original;
    }



    public Bitmap getResultBitmap() {
        return resultBitmap;
    }

    public boolean isOriginal() {
        return original;
    }

    public int getCropMode() {
        return cropMode;
    }

    public MattingResult getMattingResult() {
        return mattingResult;
    }

    public int getState() {
        return state;
    }

    public void setCropMode(int cropMode) {
        this.cropMode = cropMode;
    }

    public void setMattingResult(MattingResult mattingResult) {
        this.mattingResult = mattingResult;
    }

    public void setState(int state) {
        this.state = state;
    }

    public MattingResult getResult() { return getMattingResult(); }
}
