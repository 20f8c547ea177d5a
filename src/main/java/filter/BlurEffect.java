/*
 * Blurs by repeated separable box averaging. Each pass averages rows into a buffer and then
 * columns back into the pixel array. After three passes the array is written to a new ARGB_8888
 * bitmap.
 */
package filter;

import android.graphics.Bitmap;

import effect.EffectBuilder;

/**
 * Gaussian-like blur: three horizontal and vertical box-blur passes of the given radius.
 */
public class BlurEffect implements EffectBuilder.Effect {
    private final int radius;

    public BlurEffect(float radius) {
        // The radius is rounded and kept at least 1, e.g. 0.4 becomes 1 and 2.6 becomes 3.
        this.radius = Math.max(1, Math.round(radius));
    }

    @Override
    public Bitmap apply(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h], buffer = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, 1, w);
            // Swapping length and lines and stepping by w walks the columns, and the result is
            // written back into pixels for the next pass.
            boxBlur(buffer, pixels, h, w, w, 1);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** Blurs each of `lines` lines of `length` pixels (pixel step `step`, line step `lineStep`). */
    private void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // Near an edge the window shrinks, e.g. with radius 2 at i = 0 it averages indices
                // 0 to 2, so n is 3, not 5.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
