/*
 * A Glide transformation that hands bitmaps with an alpha channel to
 * ImageUtil.fillTransparentBackground and returns opaque bitmaps as they are. It has no
 * parameters, so its disk cache key is just one fixed app-specific string shared by every
 * instance.
 */
package app.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import app.BaseApplication;
import com.elrebex.base.util.ImageUtil;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class MarkerTransformation extends BitmapTransformation {
    private static final String transparentCacheKey = BaseApplication.getInstance().getPackageName() + ".glide.GlideTransparentTransformation1";

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Opaque bitmaps skip the fill entirely, avoiding an extra bitmap.
        if (toTransform.hasAlpha()) {
            return ImageUtil.fillTransparentBackground(toTransform);
        }

        return toTransform;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(transparentCacheKey.getBytes(Key.CHARSET));
    }
}
