/*
 * A Glide transformation that stamps a watermark onto loaded bitmaps when enabled and otherwise
 * passes them through. The enabled flag and watermark mode are fixed at construction. The drawing
 * is delegated to ImageUtil.addWatermark, using the foreground activity as context when there is
 * one. The disk cache key mixes an app-specific prefix with both settings, so watermarked and
 * plain results are stored separately.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import app.BaseApplication;
import com.elrebex.base.util.ImageUtil;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class MarkerConfig extends BitmapTransformation {
    /**
     * The mode and flag are fed into the cache key, so each configuration of this
     * transformation has its own disk cache identity.
     */
    private static final String watermarkCacheKey = BaseApplication.getInstance().getPackageName() + ".glide.GlideVipWaterMarkFormation1";
    private ImageUtil.WatermarkMode marker = ImageUtil.WatermarkMode.NONE_MARKER;
    private boolean watermarkEnabled = false;//水印增加标志
    public MarkerConfig( boolean watermarkEnabled,ImageUtil.WatermarkMode marker) {
        this.watermarkEnabled = watermarkEnabled;
        this.marker=marker;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // When disabled, the input bitmap is returned untouched and no watermark call is made.
        if(watermarkEnabled){
            // The application context is the fallback when there is no top activity.
            Context context=BaseApplication.getInstance();
            if (BaseApplication.getInstance().getTopActivity() != null) {
                context = BaseApplication.getInstance().getTopActivity();
            }
            return ImageUtil.addWatermark(context, toTransform, marker);
        }
        return toTransform;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(watermarkCacheKey.getBytes(Key.CHARSET));
        // The key covers the flag text and String.valueOf(marker), so instances with the same flag
        // but different modes get distinct cache entries.
        messageDigest.update((watermarkEnabled + ":" + String.valueOf(marker)).getBytes(Key.CHARSET));
    }
}
