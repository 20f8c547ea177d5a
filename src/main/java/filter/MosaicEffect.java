/*
 * Pixelates by shrinking the image with filtering, then scaling it back up without filtering.
 */
package filter;

import android.graphics.Bitmap;

import effect.EffectBuilder;

/**
 * Pixelates the image into square cells of the given size.
 */
public class MosaicEffect implements EffectBuilder.Effect {
    private float size = 10;

    public void setSize(float size) {
        this.size = size;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        // Each side is at least 1, e.g. width 25 at size 10 rounds 2.5 up to 3.
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(w / size)), Math.max(1, Math.round(h / size)), true);
        return Bitmap.createScaledBitmap(small, w, h, false);
    }
}
