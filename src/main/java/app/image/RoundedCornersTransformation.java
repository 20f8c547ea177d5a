/*
 * A Glide transformation that rounds each corner of a bitmap with its own radius, delegating the
 * drawing to RoundedCornerHelper. The four radii are fixed at construction. They are packed into
 * 16 bytes that, after a fixed class key, form the disk cache key, so each radius combination gets
 * its own cache entry.
 */
package app.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * 用于Glide加载自定义圆角Bitmap的Transformation
 */
public class RoundedCornersTransformation extends BitmapTransformation {
    private static final byte[] transformKey = "com.bumptech.glide.load.resource.bitmap.CustomRoundedCorners".getBytes(Key.CHARSET);
    private int topLeftRadius;
    private int topRightRadius;
    private int bottomRightRadius;
    private int bottomLeftRadius;

    public RoundedCornersTransformation(int topLeftRadius, int topRightRadius, int bottomRightRadius, int bottomLeftRadius) {
        this.topLeftRadius = topLeftRadius;
        this.topRightRadius = topRightRadius;
        this.bottomRightRadius = bottomRightRadius;
        this.bottomLeftRadius = bottomLeftRadius;
    }

    /**
     * Four ints of four bytes each fill the 16-byte buffer in top-left, top-right, bottom-right,
     * bottom-left order, using ByteBuffer's default big-endian layout.
     */
    private byte[] encodeRadii() {
        return ByteBuffer.allocate(16)
                .putInt(topLeftRadius)
                .putInt(topRightRadius)
                .putInt(bottomRightRadius)
                .putInt(bottomLeftRadius)
                .array();
    }

    @Override
    public int hashCode() {
        return Util.hashCode(432621675, Util.hashCode(encodeRadii(), 17));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The fixed key goes first so these radius bytes cannot collide with another
        // transformation's key that uses the same bytes.
        messageDigest.update(transformKey);
        messageDigest.update(encodeRadii());
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used; rounding applies to the bitmap at the size it
        // arrives.
        return RoundedCornerHelper.roundBitmap(pool, toTransform, topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius);
    }
}
