/*
 * Draws a bitmap into a pooled copy with each corner rounded to its own radius. The source is
 * first brought to a config with alpha (ARGB_8888, or RGBA_F16 where supported), then painted
 * through a BitmapShader inside a rounded-rect path. Intermediate copies go back to the Glide
 * BitmapPool when drawing is done.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Preconditions;

/**
 * 支持分别设置4个角的圆角半径
 */

public class RoundedCornerHelper {

    /**
     * Returns the input itself when its config already matches preferredConfig; otherwise, for
     * example with an RGB_565 input, it draws it into a pooled ARGB_8888 bitmap of the same size.
     */
    private static Bitmap copyWithConfig(@NonNull BitmapPool pool, @NonNull Bitmap inBitmap) {
        Bitmap.Config config = preferredConfig(inBitmap);
        if (config.equals(inBitmap.getConfig())) {
            return inBitmap;
        }

        Bitmap outBitmap = pool.get(inBitmap.getWidth(), inBitmap.getHeight(), config);

        Canvas canvas = new Canvas(outBitmap);
        canvas.drawBitmap(inBitmap, 0, 0, null);

        return outBitmap;
    }

    /**
     * RGBA_F16 is kept only on API 26+ and only when the input already uses it; every other case
     * maps to ARGB_8888.
     */
    @NonNull
    private static Bitmap.Config preferredConfig(@NonNull Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && Bitmap.Config.RGBA_F16.equals(bitmap.getConfig())) {
            return Bitmap.Config.RGBA_F16;
        }
        return Bitmap.Config.ARGB_8888;
    }

    /**
     * Rounds the four corners of the given bitmap, each with its own radius.
     *
     * @param pool Pool of bitmaps.
     * @param inBitmap Input bitmap that will be rounded.
     * @return A bitmap with rounded corners.
     */
    public static Bitmap roundBitmap(@NonNull BitmapPool pool, @NonNull Bitmap inBitmap, int topLeftRadius, int topRightRadius, int bottomRightRadius, int bottomLeftRadius) {
        // At least one radius must be positive; all zeros, as from radiusOptions(0), fail this
        // check before any bitmap is taken from the pool.
        Preconditions.checkArgument(
                topLeftRadius > 0 || topRightRadius > 0 || bottomRightRadius > 0 || bottomLeftRadius > 0, "one of roundingRadius must be greater than 0.");
        // Path.addRoundRect takes x and y radius pairs clockwise from top-left, so radii 8,8,0,0
        // give {8,8,8,8,0,0,0,0} and only the top corners are rounded.
        float[] r = new float[8];
        r[0] = r[1] = topLeftRadius;
        r[2] = r[3] = topRightRadius;
        r[4] = r[5] = bottomRightRadius;
        r[6] = r[7] = bottomLeftRadius;

        Bitmap.Config config = preferredConfig(inBitmap);
        // sourceBitmap may be the caller's bitmap or a pooled copy; the equality check after
        // drawing tells which.
        Bitmap sourceBitmap = copyWithConfig(pool, inBitmap);

        Bitmap outBitmap = pool.get(sourceBitmap.getWidth(), sourceBitmap.getHeight(), config);
        // The area outside the path must stay transparent, so the output needs an alpha channel.
        outBitmap.setHasAlpha(true);

        // Alpha is required for this transformation.
        BitmapShader shader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);

        RectF rect = new RectF(0f, 0f, outBitmap.getWidth(), outBitmap.getHeight());
        // Glide's shared bitmap-drawing lock wraps the canvas work so this draw is serialized with
        // other code that takes the same lock; unlock sits in finally so an exception cannot leave
        // it held.
        TransformationUtils.getBitmapDrawableLock().lock();
        try {
            Canvas canvas = new Canvas(outBitmap);

            // A pooled bitmap may hold old pixels; clearing makes the corner areas outside the
            // path fully transparent.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            Path roundPath = new Path();
            roundPath.addRoundRect(rect, r, Path.Direction.CW);
            canvas.drawPath(roundPath, paint);
            recycleCanvas(canvas);
        } finally {
            TransformationUtils.getBitmapDrawableLock().unlock();
        }
        // Only a copy made by copyWithConfig is returned to the pool; the caller's input is never
        // pooled here.
        if (!sourceBitmap.equals(inBitmap)) {
            pool.put(sourceBitmap);
        }

        return outBitmap;
    }

    /**
     * Detaches the bitmap from the canvas once drawing is finished.
     */
    private static void recycleCanvas(Canvas canvas) {
        canvas.setBitmap(null);
    }
}
