/*
 * Prepares images for a server-side background generation task and drives that task to a result.
 * cropAndRotate places a source bitmap on a canvas to produce an image and a matching
 * black-on-white mask, applyMask and overlayBitmap composite bitmaps, and calculateFitRect and
 * getDefaultRect compute placement rectangles. uploadImagePair uploads an image and a mask in
 * parallel and reports both URLs in one callback. startMaking takes an image URL and a mask URL,
 * starts the task and schedules MakeTaskPoller on the main looper to check its status repeatedly.
 * The singleton also holds a source bitmap, two rectangles and a make detail, which only its
 * accessors read or write.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.BiCallback;
import app.TriCallback;
import app.network.ApiManager;
import app.network.ResponseSubscriber;
import com.elrebex.base.model.AIBackgroundMakeDetail;
import com.elrebex.base.model.AIPaintingResult;
import com.elrebex.base.model.HandleTaskID;
import com.elrebex.base.model.UploadResult;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.CacheKeyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AiBackgroundMaker {
    private static AiBackgroundMaker instance;

    /**
     * Exposed only through getSourceBitmap and setSourceBitmap; methods with a sourceBitmap
     * parameter use that parameter and never read this field.
     */
    private Bitmap sourceBitmap;
    private Rect cropRect;
    private Rect targetRect;
    private AIBackgroundMakeDetail makeDetail;

    public static AiBackgroundMaker getInstance() {
        if (instance == null) {
            synchronized (AiBackgroundMaker.class) {
                if (instance == null) {
                    instance = new AiBackgroundMaker();
                }
            }
        }
        return instance;
    }

    /**
     * Fire-and-forget: every outcome is ignored, so the caller learns nothing about whether
     * cancellation took effect; an empty id sends no request.
     */
    public void cancelTask(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        ApiManager.getInstance().cancelTask(taskId).subscribe(new ResponseSubscriber<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    public boolean startMaking(String imageUrl, String maskUrl, String prompt, String negative,
            int expandRatio, long vipExpTime, TriCallback<String, Integer, AIPaintingResult.AIPaintingData> callback) {
        // False is returned only for these argument checks; every later outcome, including network
        // failure, arrives through the callback after the method has already returned true.
        if (TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(maskUrl) || expandRatio == 0) {
            return false;
        }

        // One-element arrays act as mutable cells shared between this subscriber and every
        // MakeTaskPoller for the task, so the id and poll count carry across reposted pollers.
        final String[] taskId = {null};
        // The poll budget grows with expandRatio: for 2 it is 2*2*30 = 120 polls, about two
        // minutes at one poll per second after the first.
        final int[] maxPollCount = {2 * expandRatio * 30};
        final int[] pollCount = {0};
        final Handler handler = new Handler(Looper.getMainLooper());
        ApiManager.getInstance().startVideoTask(imageUrl, maskUrl, prompt, negative, expandRatio, vipExpTime, false).subscribe(new ResponseSubscriber<BaseResponse<HandleTaskID>>() {
            @Override
            public void onResponse(BaseResponse<HandleTaskID> response) {
                // Any missing piece of the response, including an empty task id, is reported as
                // FAILED with an empty id, and no polling starts.
                if (response == null || !response.isSucceed() || response.getResult() == null || TextUtils.isEmpty(response.getResult().taskId)) {
                    if (callback != null) {
                        callback.onResult("", AIBackgroundMakeDetail.MAKE_STATUS_FAILED, null);
                    }
                    return;
                }

                taskId[0] = response.getResult().taskId;
                if (callback != null) {
                    // PROCESSING is reported once at once, so the caller receives the task id
                    // before any result.
                    callback.onResult(taskId[0], AIBackgroundMakeDetail.MAKE_STATUS_PROCESSING, null);
                }

                // 轮询检查结果
                handler.postDelayed(new MakeTaskPoller(AiBackgroundMaker.this, taskId, pollCount, callback, maxPollCount, handler), 2 * expandRatio * 1000);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (callback != null) {
                    callback.onResult("", AIBackgroundMakeDetail.MAKE_STATUS_FAILED, null);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        });

        return true;
    }

    public Bitmap applyMask(Bitmap sourceBitmap, Bitmap maskBitmap) {
        if (sourceBitmap == null || maskBitmap == null) {
            return null;
        }

        // The result is opaque RGB_565 over white, so pixels left transparent by the masking end
        // up white.
        Bitmap composeBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(composeBitmap);
        canvas.drawColor(Color.WHITE);

        // Resizing first lines mask pixels up with source pixels before dilation and masking.
        if (maskBitmap.getWidth() != sourceBitmap.getWidth() || maskBitmap.getHeight() != sourceBitmap.getHeight()) {
            maskBitmap = ImageUtil.fitWithinBounds(maskBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        }
        // 对素材进行膨化
        int radius = Math.max(1, (int) (Math.min(maskBitmap.getWidth(), maskBitmap.getHeight()) * 0.02f));
        Bitmap dilatedBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.RGB_565);
        NativeImageUtils.dilateBitmap(maskBitmap, dilatedBitmap, radius);
        // 应用遮罩
        Bitmap dstBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // On native failure the untouched source is drawn instead, so non-null inputs still yield
        // a bitmap of the source size.
        if (NativeImageUtils.applyMaskBitmap(sourceBitmap, dilatedBitmap, dstBitmap)) {
            canvas.drawBitmap(dstBitmap, 0, 0, null);
        } else {
            canvas.drawBitmap(sourceBitmap, 0, 0, null);
        }

        return composeBitmap;
    }

    /**
     * Returns two bitmaps of width by height, the placed image first and its mask second, or null
     * on invalid input.
     */
    public List<Bitmap> cropAndRotate(Bitmap sourceBitmap, Rect rect, float rotation, int width, int height) {
        if (sourceBitmap == null || rect == null || rect.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }

        List<Bitmap> bitmaps = new ArrayList<>();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        Matrix matrix = new Matrix();
        // The whole source is stretched onto rect, moved to its corner, then rotated about its
        // centre: a 500x500 source into (100,100,300,400) is scaled 0.4 by 0.6 to 200x300 at
        // (100,100).
        float scaleX = (float) rect.width() / sourceBitmap.getWidth(), scaleY = (float) rect.height() / sourceBitmap.getHeight();
        matrix.postScale(scaleX, scaleY);
        matrix.postTranslate(rect.left, rect.top);
        if (rotation != 0) {
            matrix.postRotate(rotation, rect.centerX(), rect.centerY());
        }

        // The white fill gives an opaque background wherever the placed source does not reach,
        // including corners exposed by rotation.
        Bitmap destBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(destBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(sourceBitmap, matrix, paint);
        bitmaps.add(destBitmap);

        Bitmap maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        canvas = new Canvas(maskBitmap);
        canvas.drawColor(Color.WHITE);
        // Reusing the same matrix and paint with a black-tinted copy makes the mask's dark region
        // match the image placement pixel for pixel.
        canvas.drawBitmap(ImageUtil.tintBitmap(sourceBitmap, Color.BLACK), matrix, paint);
        bitmaps.add(maskBitmap);

        return bitmaps;
    }

    public Bitmap overlayBitmap(Bitmap srcBitmap, Bitmap overlayBitmap, Rect rect, int targetWidth, int targetHeight) {
        if (srcBitmap == null || overlayBitmap == null || rect == null || rect.isEmpty() || targetWidth <= 0 || targetHeight <= 0) {
            return null;
        }
        // rect is given in a space targetWidth wide; one factor from the widths scales all four
        // edges, so a 2000-wide source with targetWidth 1000 maps (100,50,300,250) to
        // (200,100,600,500).
        RectF rectF = new RectF(rect);
        if (srcBitmap.getWidth() != targetWidth) {
            float zoomRatio = (float)srcBitmap.getWidth() / targetWidth;
            rectF.top = rectF.top * zoomRatio;
            rectF.bottom = rectF.bottom * zoomRatio;
            rectF.left = rectF.left * zoomRatio;
            rectF.right = rectF.right * zoomRatio;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        Bitmap destBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(destBitmap);

        canvas.drawBitmap(srcBitmap, 0, 0, paint);
        // The null source rectangle draws the whole overlay stretched into rectF, whatever its own
        // aspect ratio.
        canvas.drawBitmap(overlayBitmap, null, rectF, paint);

        return destBitmap;
    }

    /**
     * Returns the largest rectangle with the source's aspect ratio centred inside rect, with edges
     * truncated to whole pixels.
     */
    public Rect calculateFitRect(int srcWidth, int srcHeight, Rect rect) {
        if (srcWidth <= 0 || srcHeight <= 0 || rect == null || rect.isEmpty()) {
            return null;
        }
        Rect fitRect = new Rect();
        float ratio = (float) srcWidth/srcHeight;
        // rect is narrower than the source ratio, so its width is kept and a shorter height
        // centred; source 400x200 (ratio 2) in (0,0,300,300) gives height 150, top 75, bottom 225.
        if ((float) rect.width() / rect.height() < ratio) {
            fitRect.left = rect.left;
            fitRect.right = rect.right;
            float newHeight = fitRect.width()/ratio;
            fitRect.top = (int)(rect.top + (rect.height() - newHeight)/2);
            fitRect.bottom = (int)(fitRect.top + newHeight);
        } else {
            fitRect.top = rect.top;
            fitRect.bottom = rect.bottom;
            float newWidth = fitRect.height() * ratio;
            fitRect.left = (int)(rect.left + (rect.width() - newWidth)/2);
            fitRect.right = (int)(fitRect.left + newWidth);
        }
        return fitRect;
    }

    // 根据窗口比例计算默认抠图窗口大小
    public Rect getDefaultRect(int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        Rect rect = new Rect();
        // Both sides span 61.7% of the window, centred horizontally and shifted down vertically; a
        // 1000x1000 window gives (191, 254, 808, 871).
        rect.left = (int)(width * 0.1915f);
        rect.top = (int)(height * 0.2540f);
        rect.right = (int)(width * 0.8085f);
        rect.bottom = (int)(height * 0.8710f);
        return rect;
    }

    public void setRects(Rect cropRect, Rect targetRect) {
        this.cropRect = cropRect;
        this.targetRect = targetRect;
    }

    public void uploadImagePair(Bitmap sourceBitmap, Bitmap maskBitmap, BiCallback<String, String> callback) {
        if (sourceBitmap == null || maskBitmap == null) {
            if (callback != null) {
                callback.onResult(null, null);
            }
            return;
        }
        float scaleRatio = 1.0f;
        int maxSize = 1500;
        // Both bitmaps shrink by one factor taken from the source: 3000x2000 gives min(1500/3000,
        // 1500/2000) = 0.5; the mask is scaled by that factor, not fitted to the source.
        if (sourceBitmap != null && (sourceBitmap.getWidth() > maxSize || sourceBitmap.getHeight() > maxSize)) {
            scaleRatio = Math.min((float) maxSize / sourceBitmap.getWidth(), (float) maxSize / sourceBitmap.getHeight());
        }
        if (scaleRatio != 1.0f) {
            sourceBitmap = ImageUtil.resizeBitmap(sourceBitmap, scaleRatio, scaleRatio);
            maskBitmap = ImageUtil.resizeBitmap(maskBitmap, scaleRatio, scaleRatio);
        }
        // Random names keep concurrent calls from overwriting each other's temporary files.
        String sourcePhotoPath = CacheKeyUtil.getPhotoPath(UUID.randomUUID().toString(), false);
        String maskPhotoPath = CacheKeyUtil.getPhotoPath(UUID.randomUUID().toString(), false);
        if (!ImageUtil.saveBitmapDefault(sourceBitmap, sourcePhotoPath, false) ||
                !ImageUtil.saveBitmapDefault(maskBitmap, maskPhotoPath, false)) {
            // Both files are removed because one may already have been written before the other
            // failed.
            FileUtils.deleteFile(sourcePhotoPath);
            FileUtils.deleteFile(maskPhotoPath);
            if (callback != null) {
                callback.onResult(null, null);
            }
            return;
        }
        // Both uploads run at once and share this counter; whichever finishes second fires the
        // single callback, and each deletes its own temporary file when it finishes.
        final int[] uploadCount = {0};
        final String[] sourceUrl = {""};
        final String[] maskUrl = {""};
        ApiManager.getInstance().uploadImage(sourcePhotoPath).subscribe(new ResponseSubscriber<BaseResponse<UploadResult>>() {
            @Override
            public void onResponse(BaseResponse<UploadResult> response) {
                if (response != null && response.isSucceed() && response.getResult() != null) {
                    sourceUrl[0] = response.getResult().imageUrl;
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                uploadCount[0]++;
                // The pair reported depends on which upload ends last: if it completes, the stored
                // URLs are passed, with "" for one that failed or was rejected; if it errors, both
                // values are null.
                if (uploadCount[0] >= 2 && callback != null) {
                    callback.onResult(sourceUrl[0], maskUrl[0]);
                }
                FileUtils.deleteFile(sourcePhotoPath);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                uploadCount[0]++;
                if (uploadCount[0] >= 2 && callback != null) {
                    callback.onResult(null, null);
                }
                FileUtils.deleteFile(sourcePhotoPath);
            }
        });
        // Same as the source upload, writing maskUrl and deleting the mask file.
        ApiManager.getInstance().uploadImage(maskPhotoPath).subscribe(new ResponseSubscriber<BaseResponse<UploadResult>>() {
            @Override
            public void onResponse(BaseResponse<UploadResult> response) {
                if (response != null && response.isSucceed() && response.getResult() != null) {
                    maskUrl[0] = response.getResult().imageUrl;
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                uploadCount[0]++;
                if (uploadCount[0] >= 2 && callback != null) {
                    callback.onResult(sourceUrl[0], maskUrl[0]);
                }
                FileUtils.deleteFile(maskPhotoPath);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                uploadCount[0]++;
                if (uploadCount[0] >= 2 && callback != null) {
                    callback.onResult(null, null);
                }
                FileUtils.deleteFile(maskPhotoPath);
            }
        });
    }

    public AIBackgroundMakeDetail getMakeDetail() {
        return makeDetail;
    }

    public Rect getCropRect() {
        return cropRect;
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public Rect getTargetRect() {
        return targetRect;
    }

    public void setMakeDetail(AIBackgroundMakeDetail makeDetail) {
        this.makeDetail = makeDetail;
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    /**
     * Aliases returning exactly what getDefaultRect and calculateFitRect return.
     */
    public Rect computeCanvasRect(int width, int height) { return getDefaultRect(width, height); }
    public Rect computeFitRect(int srcWidth, int srcHeight, Rect rect) { return calculateFitRect(srcWidth, srcHeight, rect); }
}
