package com.elrebex.base.nativecode;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Lazy snapping in its plainest form, on the Java side (the native library is not in the tree).
 * Call initialize() before loading the input image and the scribble image, and before segmenting.
 * The scribble image has the input's size: red strokes keep (foreground), green strokes discard
 * (background). excuteSegment labels each pixel by the nearer of the two strokes' mean input colours
 * (the data term; scribbled pixels keep their own label) and writes the mask: opaque white for the
 * foreground, transparent elsewhere. Each call returns false when its inputs are missing.
 */
public class NativeLazySnapping
{
    private int[] input;
    private int[] scribble;
    private int width, height;

    public boolean initialize() {
        input = scribble = null;
        return true;
    }

    public boolean loadInputImage(Bitmap inputBitmap) {
        width = inputBitmap.getWidth();
        height = inputBitmap.getHeight();
        input = new int[width * height];
        inputBitmap.getPixels(input, 0, width, 0, 0, width, height);
        return true;
    }

    public boolean loadScribbleImage(Bitmap scribbleBitmap) {
        if (input == null || scribbleBitmap.getWidth() != width || scribbleBitmap.getHeight() != height)
            return false;
        scribble = new int[width * height];
        scribbleBitmap.getPixels(scribble, 0, width, 0, 0, width, height);
        return true;
    }

    /** -1 unmarked, 0 keep (red), 1 discard (green). */
    private int label(int i) {
        int s = scribble[i];
        return Color.alpha(s) < 128 || Color.red(s) == Color.green(s) ? -1 : Color.red(s) > Color.green(s) ? 0 : 1;
    }

    public boolean excuteSegment(Bitmap segmentBitmap) {
        if (input == null || scribble == null || segmentBitmap.getWidth() != width || segmentBitmap.getHeight() != height)
            return false;
        long[] sums = new long[8]; // r, g, b, count: keep, then discard
        for (int i = 0; i < input.length; i++) {
            int k = label(i) * 4;
            if (k < 0) continue;
            sums[k] += Color.red(input[i]);
            sums[k + 1] += Color.green(input[i]);
            sums[k + 2] += Color.blue(input[i]);
            sums[k + 3]++;
        }
        if (sums[3] == 0 || sums[7] == 0)
            return false;
        int[] mask = new int[input.length];
        for (int i = 0; i < input.length; i++) {
            int l = label(i);
            if (l < 0) {
                long[] d = new long[2];
                for (int k = 0; k < 2; k++)
                    for (int c = 0; c < 3; c++) {
                        long v = ((input[i] >> (16 - 8 * c)) & 0xff) - sums[k * 4 + c] / sums[k * 4 + 3];
                        d[k] += v * v;
                    }
                l = d[0] <= d[1] ? 0 : 1;
            }
            mask[i] = l == 0 ? Color.WHITE : Color.TRANSPARENT;
        }
        segmentBitmap.setPixels(mask, 0, width, 0, 0, width, height);
        return true;
    }

    /**
     * Writes the loaded input image into mattingBitmap (same size) with inputBitmap, the mask from
     * excuteSegment, as its alpha. With isRefine the mask's edge is softened: each alpha becomes the
     * mean over its 3x3 neighbourhood.
     */
    public boolean genarateMattingImage(Bitmap inputBitmap, Bitmap mattingBitmap, boolean isRefine) {
        if (input == null || inputBitmap.getWidth() != width || inputBitmap.getHeight() != height
                || mattingBitmap.getWidth() != width || mattingBitmap.getHeight() != height)
            return false;
        int[] mask = new int[input.length];
        inputBitmap.getPixels(mask, 0, width, 0, 0, width, height);
        int[] out = new int[input.length];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int sum = 0, n = 0;
                for (int dy = isRefine ? -1 : 0; dy <= (isRefine ? 1 : 0); dy++)
                    for (int dx = isRefine ? -1 : 0; dx <= (isRefine ? 1 : 0); dx++) {
                        int yy = y + dy, xx = x + dx;
                        if (yy < 0 || yy >= height || xx < 0 || xx >= width) continue;
                        int m = mask[yy * width + xx];
                        sum += Color.alpha(m) * Color.red(m) / 255;
                        n++;
                    }
                int p = input[y * width + x];
                out[y * width + x] = (sum / n * Color.alpha(p) / 255) << 24 | (p & 0xffffff);
            }
        mattingBitmap.setPixels(out, 0, width, 0, 0, width, height);
        return true;
    }
}
