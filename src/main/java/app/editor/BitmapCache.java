/*
 * Keeps the editor's bitmaps and edit settings in one shared object so screens can pass them to
 * each other, and sends images to remote AI services. For an upload, the bitmap is saved to a
 * temporary file under a random UUID path, sent through ApiManager, and the file is deleted once
 * the request ends. Task-based calls first get a task id, then a Runnable posted on a main-looper
 * Handler polls for the result one second apart. Results are downloaded with Glide and passed to a
 * callback, which gets null when any step fails. The alias methods near the end map other names
 * onto the same fields.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.BaseApplication;
import app.BiCallback;
import app.ResultCallback;
import app.network.ApiManager;
import app.network.ResponseSubscriber;

import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasEffectStyle;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.model.AISegmentResult;
import com.elrebex.base.model.AISuperResolutionResult;
import com.elrebex.base.model.AIUploadResult;
import com.elrebex.base.model.HandleImageResult;
import com.elrebex.base.model.HandleTaskID;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.CutImageResponse;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.CacheKeyUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.UUID;

/**
 * 位图缓存管理
 */
public class BitmapCache {
    /**
     * Created lazily by getInstance. Callers that use getInstance share one set of cached fields,
     * so a value set by one caller stays visible until something overwrites it.
     */
    private static BitmapCache instance = null;

    /**
     * The second null check inside the class lock stops a thread that waited on the lock from
     * creating another instance after the first thread has finished.
     */
    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }
        return instance;
    }

    /**
     * Asks the segmentation service to process imageUrl in the given mode and reports the result
     * data. It reports null on a network error, an unsuccessful response, a missing result or
     * data, or a nonzero result code. An empty imageUrl returns at once and never calls the
     * callback, so a caller that passes one gets no answer at all.
     */
    public void segmentImage(int mode, String imageUrl, final ResultCallback<AISegmentResult.AISegmentData> callback) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }

        ApiManager.getInstance().getSegmentResult("", mode, imageUrl).subscribe(new ResponseSubscriber<BaseResponse<AISegmentResult>>() {
            @Override
            public void onError(Throwable t) {
                super.onError(t);
                if (callback != null) {
                    callback.onComplete(null);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onResponse(BaseResponse<AISegmentResult> response) {
                if (response == null || !response.isSucceed()) {
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                    return;
                }

                if (response.getResult() == null || response.getResult().data == null) {
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                    return;
                }

                // A result can carry data and still report failure through its own code; only code
                // 0 counts as success.
                if (response.getResult().code != 0) {
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                    return;
                }

                if (callback != null) {
                    callback.onComplete(response.getResult().data);
                }
            }
        });
    }

    /**
     * One-shot super-resolution: requests the upscaled image for imageUrl, then downloads
     * upsample_image with Glide and reports the bitmap. Any failed step, including an empty
     * upsample_image, reports null. An empty imageUrl returns without calling back.
     * fetchEnhancedImage is the variant that polls a task instead.
     */
    public void superResolve(String imageUrl, final ResultCallback<Bitmap> callback) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }

        ApiManager.getInstance().getSuperResolution("",imageUrl).subscribe(new ResponseSubscriber<BaseResponse<AISuperResolutionResult>>() {
            @Override
            public void onError(Throwable t) {
                super.onError(t);
                if (callback != null) {
                    callback.onComplete(null);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onResponse(BaseResponse<AISuperResolutionResult> response) {
                if (response == null || !response.isSucceed() || response.getResult() == null) {
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                    return;
                }
                AISuperResolutionResult result = response.getResult();
                if (result.code != 0 || result.data == null || TextUtils.isEmpty(result.data.upsample_image)) {
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                    return;
                }

                // Using the application context keeps the load from being tied to any screen's
                // lifecycle.
                Glide.with(BaseApplication.getInstance()).asBitmap().load(result.data.upsample_image).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (callback != null) {
                            callback.onComplete(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        if (callback != null) {
                            callback.onComplete(null);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
        });
    }

    /**
     * Stores the upscaled bitmap and its flag together; getUpscaledBitmap and getUpscaledFlag read
     * them back.
     */
    public void setUpscaled(Bitmap bitmap, boolean flag){
        this.upscaledBitmap = bitmap;
        this.upscaledFlag = flag;
    }

    /**
     * Replaces all five canvas fields at once, so a null argument clears that part of the earlier
     * state. setEditState forwards here.
     */
    public void setCanvasState(Bitmap snapshot, CanvasTransform transform, CanvasEffectStyle effect, int[] reservedColors, CanvasBackground background){
        this.canvasBitmap = snapshot;
        this.canvasTransform = transform;
        this.canvasEffect = effect;
        this.canvasColors = reservedColors;
        this.canvasBackground = background;
    }

    /**
     * A null mask is ignored and leaves the earlier mask and inverted flag unchanged, while the
     * other setters store null as given.
     */
    public void setMaskBitmap(Bitmap mask, boolean inverted){
        if (mask == null){
            return;
        }
        this.maskBitmap = mask;
        this.maskInverted = inverted;
    }

    /**
     * hasClip and bounds share their fields with setSource, so whichever of the two runs last
     * decides what getClipFlag, isRemoveEnable, getClipRect and getPadding return.
     */
    public void setClipState(Bitmap clipped, boolean hasClip, Rect bounds){
        this.clipBitmap = clipped;
        this.clipFlag = hasClip;
        this.clipRect = bounds;
    }

    /**
     * Kept apart from the canvas fields set by setCanvasState, so the effect snapshot and its
     * settings can differ from the canvas ones.
     */
    public void setEffectState(Bitmap effect, CanvasTransform transform, CanvasEffectStyle effectStyle, int[] reservedColors, CanvasBackground background){
        this.effectBitmap = effect;
        this.effectTransform = transform;
        this.effectStyle = effectStyle;
        this.effectColors = reservedColors;
        this.effectBackground = background;
    }

    public void setOverlay(Bitmap overlay, boolean enabled){
        this.overlayBitmap = overlay;
        this.overlayEnabled = enabled;
    }

    /**
     * setAlphaBitmap forwards here.
     */
    public void setAlphaState(Bitmap alpha, boolean enabled){
        this.alphaBitmap = alpha;
        this.alphaEnabled = enabled;
    }

    /**
     * Saves image to a new UUID-named path, uploads that file through uploadSrcImage and reports
     * the returned imgUrl. The file is written with the cache flag false and is deleted after a
     * response or an error. A null image or a failed save reports null at once, with no network
     * call.
     */
    public void uploadBitmap(Bitmap image, final ResultCallback<String> callback)
    {
        if (image == null){
            if (callback != null) {
                callback.onComplete(null);
            }
            return;
        }

        // A fresh UUID for each call keeps concurrent uploads from writing to the same file.
        final String fullPath = CacheKeyUtil.getPhotoPath(UUID.randomUUID().toString(), false);
        if (!ImageUtil.saveBitmapDefault(image,fullPath,false)){
            if (callback != null) {
                callback.onComplete(null);
            }
            return;
        }
        ApiManager.getInstance().uploadSrcImage(fullPath).subscribe(new ResponseSubscriber<BaseResponse<AIUploadResult>>() {
            @Override
            public void onError(Throwable t) {
                super.onError(t);
                if (callback != null) {
                    callback.onComplete(null);
                }
                FileUtils.deleteRecursively(fullPath);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onResponse(BaseResponse<AIUploadResult> response) {
                // A successful response with no result still reports null; imgUrl itself is passed
                // on as received.
                String imageUrl = null;
                if (response != null && response.isSucceed() && response.getResult() != null){
                    imageUrl = response.getResult().imgUrl;
                }

                if (callback != null) {
                    callback.onComplete(imageUrl);
                }
                // The file is deleted only after the callback returns, so the callback can still
                // read it, but nothing can read it afterwards.
                FileUtils.deleteRecursively(fullPath);
            }

        });

    }

    /**
     * Works like uploadBitmap, but first caps both edges at 3000 pixels and uploads through
     * uploadMattingImage. isCache chooses both the temporary path and the save mode.
     */
    public void uploadScaledBitmap(Bitmap image, boolean isCache, final ResultCallback<String> callback)
    {
        if (image == null){
            if (callback != null) {
                callback.onComplete(null);
            }
            return;
        }

        int MAX_EDGE = 3000;
        float scale = 1.0f;
        // Example: a 6000x4000 image gives min(3000/6000, 3000/4000) = min(0.5, 0.75) = 0.5. Both
        // axes get the same factor, so the aspect ratio stays. A 2000x2000 image keeps scale 1.0
        // and is saved without resizing.
        if (image.getWidth() > MAX_EDGE || image.getHeight() > MAX_EDGE) {
            scale = Math.min(MAX_EDGE / (float) image.getWidth(), MAX_EDGE / (float) image.getHeight());
        }

        // The exact float comparison holds because scale is either the untouched literal 1.0 or a
        // ratio below 1, which an edge over 3000 guarantees.
        Bitmap resizedImage = scale != 1.0f ? ImageUtil.resizeBitmap(image, scale, scale) : image;
        final String fullPath = CacheKeyUtil.getPhotoPath(UUID.randomUUID().toString(), isCache);

        if (!ImageUtil.saveBitmapDefault(resizedImage ,fullPath, isCache)){
            if (callback != null) {
                callback.onComplete(null);
            }
            return;
        }

        ApiManager.getInstance().uploadMattingImage(fullPath).subscribe(new ResponseSubscriber<BaseResponse<AIUploadResult>>() {
            @Override
            public void onError(Throwable t) {
                super.onError(t);
                if (callback != null) {
                    callback.onComplete(null);
                }
                FileUtils.deleteRecursively(fullPath);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onResponse(BaseResponse<AIUploadResult> response) {
                String imageUrl = null;
                if (response != null && response.isSucceed() && response.getResult() != null){
                    imageUrl = response.getResult().imgUrl;
                }

                if (callback != null) {
                    callback.onComplete(imageUrl);
                }
                FileUtils.deleteRecursively(fullPath);
            }

        });

    }

    /**
     * Starts a server-side segmentation task for imageUrl. Once a task id comes back, it schedules
     * SegmentPollTask one second later on the main looper. The three single-element arrays hold
     * the task id, attempt count and limit, and are passed by reference rather than copied. An
     * empty imageUrl returns without calling back.
     */
    public void pollSegmentResult(String imageUrl, int mode, final ResultCallback<AISegmentResult.AISegmentData> callback) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        final String[] keyHolder = new String[] { null };
        final int[] attempt = new int[] { 0 };
        final int[] maxAttempts = new int[] { 60 };
        final Handler handler = new Handler(Looper.getMainLooper());
        ApiManager.getInstance().startImageTask(imageUrl, mode).subscribe(new ResponseSubscriber<BaseResponse<HandleTaskID>>() {
            @Override
            public void onError(Throwable t) {
                super.onError(t);
                if (callback != null) {
                    callback.onComplete(null);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onResponse(BaseResponse<HandleTaskID> response) {
                if (response == null || !response.isSucceed() || response.getResult() == null || TextUtils.isEmpty(response.getResult().taskId)) {
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                    return;
                }
                // The id is stored in the holder array that goes to the poll task, so the task
                // reaches it through that shared reference.
                keyHolder[0] = response.getResult().taskId;
                handler.postDelayed(new SegmentPollTask(BitmapCache.this, keyHolder, attempt, callback, maxAttempts, handler), 1000);
            }
        });
    }

    /**
     * Saves source and a mask of the same size to temporary files, submits both to the scribble
     * cut-out service and polls the returned task with CutImagePoller. Returns false without
     * calling the callback when either bitmap is null, their sizes differ or a save fails. True
     * means the request was sent, and the bitmap or null will arrive through the callback.
     */
    public boolean cutOutWithMask(Bitmap source, boolean isCache, Bitmap mask, final ResultCallback<Bitmap> callback) {
        if (source == null || mask == null) {
            return false;
        }
        // Example: a 1080x1920 source with a 540x960 mask returns false here; width and height
        // must both match exactly.
        if (source.getWidth() != mask.getWidth() || source.getHeight() != mask.getHeight()) {
            return false;
        }
        final String sourceUrl = CacheKeyUtil.getPhotoPath(UUID.randomUUID().toString(), isCache);
        if (!ImageUtil.saveBitmapDefault(source, sourceUrl, isCache)) {
            return false;
        }
        // The mask always uses the non-cache path and save mode, whatever isCache says for the
        // source.
        final String maskUrl = CacheKeyUtil.getPhotoPath(UUID.randomUUID().toString(), false);
        if (!ImageUtil.saveBitmapDefault(mask, maskUrl, false)) {
            // The source file was already written, so it is removed before reporting failure.
            FileUtils.deleteRecursively(sourceUrl);
            return false;
        }
        final String[] keyHolder = new String[]{null};
        final int[] attempt = new int[]{0};
        // CutImagePoller counts every answered or failed poll, so 60 attempts one second apart
        // give the task about a minute plus request time.
        final int[] maxAttempts = new int[]{60};
        final Handler handler = new Handler(Looper.getMainLooper());
        ApiManager.getInstance().scribbleCutImage(sourceUrl, maskUrl).subscribe(new ResponseSubscriber<BaseResponse<CutImageResponse>>() {
            @Override
            public void onError(Throwable t) {
                super.onError(t);
                FileUtils.deleteRecursively(sourceUrl);
                FileUtils.deleteRecursively(maskUrl);
                if (callback != null) {
                    callback.onComplete(null);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // Both files are deleted when this submit request ends, by completion or by error.
                // The later polls use only the task id.
                FileUtils.deleteRecursively(sourceUrl);
                FileUtils.deleteRecursively(maskUrl);
            }

            @Override
            public void onResponse(BaseResponse<CutImageResponse> response) {
                if (response == null || !response.isSucceed() || response.getResult() == null || TextUtils.isEmpty(response.getResult().getTaskId())) {
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                    return;
                }
                keyHolder[0] = response.getResult().getTaskId();
                // BitmapCache.this names the outer instance, because plain this here would be the
                // anonymous subscriber.
                handler.postDelayed(new CutImagePoller(BitmapCache.this, keyHolder, attempt, callback, maxAttempts, handler), 1000);
            }
        });
        return true;
    }

    /**
     * Shrinks image to fit 1500x1500 when either side is larger and uploads it through handleImage
     * with mode. It then downloads result_image and builds a CanvasTransform from trans_x, trans_y
     * and scale. Returns false for a null image or a failed save, without calling back. Otherwise
     * the callback gets both values, or null for both.
     */
    public boolean processImageWithTransform(Bitmap image, int mode, final BiCallback<Bitmap, CanvasTransform> callback) {
        if (image == null) {
            return false;
        }
        Bitmap processed = image;
        int MAX_EDGE = 1500;
        // Example: a 3000x1000 image goes to fitWithinBounds with bounds of 1500. A 1500x1500
        // image is saved as it is, because both checks are strict greater-than.
        if (processed.getWidth() > MAX_EDGE || processed.getHeight() > MAX_EDGE) {
            processed = ImageUtil.fitWithinBounds(processed, MAX_EDGE, MAX_EDGE);
        }
        final String fullPath = CacheKeyUtil.getPhotoPath(UUID.randomUUID().toString(), false);
        if (!ImageUtil.saveBitmapDefault(processed, fullPath, false)) {
            return false;
        }
        ApiManager.getInstance().handleImage(fullPath, mode).subscribe(new ResponseSubscriber<BaseResponse<HandleImageResult>>() {
            @Override
            public void onError(Throwable t) {
                super.onError(t);
                FileUtils.deleteRecursively(fullPath);
                if (callback != null) {
                    callback.onResult(null, null);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                FileUtils.deleteRecursively(fullPath);
            }

            @Override
            public void onResponse(BaseResponse<HandleImageResult> response) {
                // Any of these conditions, including a nonzero result code, ends the call with
                // null for both the bitmap and the transform.
                if (response == null || !response.isSucceed() || response.getResult() == null || response.getResult().code != 0 || response.getResult().data == null) {
                    if (callback != null) {
                        callback.onResult(null, null);
                    }
                    return;
                }
                Glide.with(BaseApplication.getInstance()).asBitmap().load(response.getResult().data.result_image).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (resource != null) {
                            // The response gives one uniform scale, so scaleX and scaleY get the
                            // same value; left and top take trans_x and trans_y.
                            CanvasTransform transform = new CanvasTransform();
                            transform.left = response.getResult().data.trans_x;
                            transform.top = response.getResult().data.trans_y;
                            transform.scaleX = response.getResult().data.scale;
                            transform.scaleY = response.getResult().data.scale;
                            if (callback != null) {
                                callback.onResult(resource, transform);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(null, null);
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        if (callback != null) {
                            callback.onResult(null, null);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
            }
        });
        return true;
    }

    /**
     * Task-based enhancement: starts a handle task for imageUrl. SuperResolutionPoller then asks
     * for the result by task id once a second until an image arrives, a final failure occurs or 60
     * attempts pass. An empty imageUrl returns without calling back. requestHDImage forwards here.
     */
    public void fetchEnhancedImage(String imageUrl, final ResultCallback<Bitmap> callback) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        final String[] keyHolder = new String[] { null };
        final int[] attempt = new int[] { 0 };
        // Each poll, answered or failed, uses one of these 60 attempts, so the task gets about a
        // minute plus request time.
        final int[] maxAttempts = new int[] { 60 };
        final Handler handler = new Handler(Looper.getMainLooper());
        ApiManager.getInstance().startHandleTask(imageUrl).subscribe(new ResponseSubscriber<BaseResponse<HandleTaskID>>() {
            @Override
            public void onError(Throwable t) {
                super.onError(t);
                if (callback != null) {
                    callback.onComplete(null);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onResponse(BaseResponse<HandleTaskID> response) {
                if (response == null || !response.isSucceed() || response.getResult() == null || TextUtils.isEmpty(response.getResult().taskId)) {
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                    return;
                }
                keyHolder[0] = response.getResult().taskId;
                handler.postDelayed(new SuperResolutionPoller(BitmapCache.this, keyHolder, attempt, callback, maxAttempts, handler), 1000);
            }
        });
    }

    public Bitmap getResultMask() {
        return resultMask;
    }

    public Bitmap getAlphaBitmap() {
        return alphaBitmap;
    }

    public boolean getAlphaEnabled() {
        return alphaEnabled;
    }

    //原图
    private Bitmap sourceBitmap = null;

    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
    }

    private Bitmap extraBitmap = null;

    public void setExtraBitmap(Bitmap bitmap) {
        this.extraBitmap = bitmap;
    }

    //处理后的结果图
    private Bitmap resultBitmap = null;

    public void setResultBitmap(Bitmap bitmap) {
        this.resultBitmap = bitmap;
    }

    //裁剪图
    private Bitmap cropBitmap = null;

    public void setCropBitmap(Bitmap bitmap) {
        this.cropBitmap = bitmap;
    }

    /**
     * Written only by setResultMask and read by getResultMask; none of the network methods here
     * change it.
     */
    private Bitmap resultMask = null;

    public void setResultMask(Bitmap mask) {
        this.resultMask = mask;
    }

    private Bitmap upscaledBitmap = null;
    private boolean upscaledFlag = false;

    public Bitmap getUpscaledBitmap() {
        return upscaledBitmap;
    }

    public boolean getUpscaledFlag() {
        return upscaledFlag;
    }

    /**
     * Canvas state, written together by setCanvasState or setEditState. Each field is read by a
     * getCanvas getter and by the short aliases getBitmap, getTransform, getStyle, getRoi and
     * getBackground.
     */
    private Bitmap canvasBitmap = null;
    private CanvasTransform canvasTransform = null;
    private CanvasEffectStyle canvasEffect = null;
    private int[] canvasColors = null;
    private CanvasBackground canvasBackground = null;
    private Bitmap maskBitmap = null;
    private boolean maskInverted = false;
    /**
     * The clip flag and rect are written by setClipState and also by setSource; clipBitmap is
     * written only by setClipState.
     */
    private Bitmap clipBitmap = null;
    private boolean clipFlag = false;
    private Rect clipRect = null;
    /**
     * Effect state, written together by setEditState's sibling setEffectState and read through the
     * getEffect getters.
     */
    private Bitmap effectBitmap = null;
    private CanvasTransform effectTransform = null;
    private CanvasEffectStyle effectStyle = null;
    private int[] effectColors = null;
    private CanvasBackground effectBackground = null;
    private Bitmap overlayBitmap = null;
    private boolean overlayEnabled = false;
    private Bitmap alphaBitmap = null;
    private boolean alphaEnabled = false;

    /**
     * 获取原图
     */
    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }


    public CanvasBackground getCanvasBackground() {
        return canvasBackground;
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    public Bitmap getExtraBitmap() {
        return extraBitmap;
    }

    public Bitmap getClipBitmap() {
        return clipBitmap;
    }

    public boolean getClipFlag() {
        return clipFlag;
    }

    public Rect getClipRect() {
        return clipRect;
    }

    public CanvasEffectStyle getCanvasEffect() {
        return canvasEffect;
    }

    public Bitmap getCanvasBitmap() {
        return canvasBitmap;
    }

    public CanvasBackground getEffectBackground() {
        return effectBackground;
    }

    public CanvasEffectStyle getEffectStyle() {
        return effectStyle;
    }

    public Bitmap getEffectBitmap() {
        return effectBitmap;
    }

    public int[] getEffectColors() {
        return effectColors;
    }

    public CanvasTransform getEffectTransform() {
        return effectTransform;
    }

    /**
     * 获取结果位图
     */
    public Bitmap getResultBitmap() {
        return resultBitmap;
    }

    public int[] getCanvasColors() {
        return canvasColors;
    }

    public CanvasTransform getCanvasTransform() {
        return canvasTransform;
    }

    /**
     * 获取裁剪图
     */
    public Bitmap getCropBitmap() {
        return cropBitmap;
    }

    public Bitmap getOverlayBitmap() {
        return overlayBitmap;
    }

    public boolean getOverlayEnabled() {
        return overlayEnabled;
    }

    // Names other screens call these members by: the canvas edit state (matting and transform
    // screens), the dimension editor's source with its remove flag and padding, and the result.
    public Bitmap getBitmap() { return canvasBitmap; }
    public void putBitmap(Bitmap bitmap) { this.canvasBitmap = bitmap; }
    public CanvasTransform getTransform() { return canvasTransform; }
    public CanvasEffectStyle getStyle() { return canvasEffect; }
    public int[] getRoi() { return canvasColors; }
    public CanvasBackground getBackground() { return canvasBackground; }
    public void setEditState(Bitmap snapshot, CanvasTransform transform, CanvasEffectStyle effect, int[] roi, CanvasBackground background) { setCanvasState(snapshot, transform, effect, roi, background); }
    /**
     * getEditedBitmap and getDimensionBitmap both return resultBitmap, so they always match
     * getResultBitmap.
     */
    public Bitmap getEditedBitmap() { return resultBitmap; }
    public Bitmap getDimensionBitmap() { return resultBitmap; }
    /**
     * Writes the same clipFlag and clipRect as setClipState but leaves clipBitmap alone, so
     * getClipBitmap may still return a bitmap stored earlier by setClipState.
     */
    public void setSource(Bitmap bitmap, boolean removeEnable, Rect padding) { this.sourceBitmap = bitmap; this.clipFlag = removeEnable; this.clipRect = padding; }
    public boolean isRemoveEnable() { return clipFlag; }
    public Rect getPadding() { return clipRect; }
    public void setAlphaBitmap(Bitmap bitmap, boolean hasAlpha) { setAlphaState(bitmap, hasAlpha); }
    /**
     * isPng is passed as the isCache argument of uploadScaledBitmap, so there it chooses the
     * temporary file's path and save mode.
     */
    public void uploadImage(Bitmap image, boolean isPng, ResultCallback<String> callback) { uploadScaledBitmap(image, isPng, callback); }
    public void requestHDImage(String imageUrl, ResultCallback<Bitmap> callback) { fetchEnhancedImage(imageUrl, callback); }
    /**
     * Passes imageMd5 to superResolve unchanged, as its imageUrl argument.
     */
    public void requestHDImageByMd5(String imageMd5, ResultCallback<Bitmap> callback) { superResolve(imageMd5, callback); }
}
