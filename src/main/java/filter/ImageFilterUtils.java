package filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Colour filters of the photo filter list (types 1-9: LOMO, skin, whitening, coloured pencil,
 * vintage, Japanese fresh, sketch, pink, watercolour); any other type returns the source as is.
 */
public class ImageFilterUtils {
    // saturation, contrast, brightness offset, red, green and blue gain
    private static final float[][] FILTERS = {
            {1.4f, 1.3f, 0, 1.05f, 1f, 0.9f},
            {0.95f, 0.95f, 15, 1.03f, 1f, 1f},
            {0.9f, 1f, 30, 1f, 1f, 1f},
            {0.5f, 1.6f, 20, 1f, 1f, 1f},
            {0.3f, 1.1f, 0, 1.1f, 0.95f, 0.75f},
            {0.8f, 0.9f, 20, 0.95f, 1f, 1.08f},
            {0f, 1.8f, 30, 1f, 1f, 1f},
            {1.1f, 1f, 10, 1.1f, 0.95f, 1.05f},
            {1.3f, 0.85f, 15, 1f, 1f, 1f}};

    public static Bitmap applyFilter(Context context, int type, Bitmap source) {
        if (source == null || type < 1 || type > FILTERS.length) {
            return source;
        }
        float[] f = FILTERS[type - 1];
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(f[0]);
        float offset = 128 * (1 - f[1]) + f[2];
        matrix.postConcat(new ColorMatrix(new float[]{
                f[1] * f[3], 0, 0, 0, offset,
                0, f[1] * f[4], 0, 0, offset,
                0, 0, f[1] * f[5], 0, offset,
                0, 0, 0, 1, 0}));
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
