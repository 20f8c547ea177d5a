package com.elrebex.base.nativecode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图像处理辅助类
 */

public class NativeImageUtils
{
    /**
     * Each method returns false when it fails. Output bitmaps are created by the caller beforehand,
     * mutable and of the source's size (resizeBitmap: of dst_w x dst_h); output and input may be
     * the same bitmap. A pixel is visible when its alpha is above 0.
     */
    public static boolean hasTransparentPixels(Bitmap inputBitmap)
    {
        if (!inputBitmap.hasAlpha())
        {
            return false;
        }
        for (int pixel : pixels(inputBitmap))
        {
            if (Color.alpha(pixel) < 255)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * filePath is the image file's path: a ".jpg"/".jpeg" name is written as JPEG, any other as PNG.
     */
    public static boolean writeBitmap(Bitmap inputBitmap, String filePath)
    {
        try (FileOutputStream out = new FileOutputStream(filePath))
        {
            return inputBitmap.compress(filePath.toLowerCase().matches(".*\\.jpe?g") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Every pixel of dstBitmap takes the given colour, its alpha being the source pixel's alpha
     * times alpha (0 to 1), so the covered pixels are recoloured and the rest stay transparent.
     */
    public static boolean setSolidColor(Bitmap srcBitmap, Bitmap dstBitmap, int red, int green, int blue, float alpha)
    {
        return map(srcBitmap, dstBitmap, c -> Color.argb(Math.round(Color.alpha(c) * alpha), red, green, blue));
    }

    /**
     * filterType is OpenCV's interpolation code: 0 nearest, 1 linear, 2 cubic (drawn as linear),
     * 3 area (each target pixel averages the source pixels it covers, weighted by their alpha).
     */
    public static boolean resizeBitmap(Bitmap srcBitmap, Bitmap dstBitmap, int dst_w, int dst_h, int filterType)
    {
        if (filterType != 3)
        {
            Paint paint = new Paint();
            paint.setFilterBitmap(filterType != 0);
            new Canvas(dstBitmap).drawBitmap(srcBitmap, null, new Rect(0, 0, dst_w, dst_h), paint);
            return true;
        }
        int w = srcBitmap.getWidth(), h = srcBitmap.getHeight();
        int[] pixels = pixels(srcBitmap), result = new int[dst_w * dst_h];
        for (int y = 0; y < dst_h; y++)
        {
            for (int x = 0; x < dst_w; x++)
            {
                long a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int sy = y * h / dst_h; sy < Math.max((y + 1) * h / dst_h, y * h / dst_h + 1); sy++)
                {
                    for (int sx = x * w / dst_w; sx < Math.max((x + 1) * w / dst_w, x * w / dst_w + 1); sx++, n++)
                    {
                        int c = pixels[sy * w + sx], ca = Color.alpha(c);
                        a += ca; r += Color.red(c) * ca; g += Color.green(c) * ca; b += Color.blue(c) * ca;
                    }
                }
                result[y * dst_w + x] = a == 0 ? 0 : Color.argb((int) (a / n), (int) (r / a), (int) (g / a), (int) (b / a));
            }
        }
        dstBitmap.setPixels(result, 0, dst_w, 0, 0, dst_w, dst_h);
        return true;
    }

    /**
     * Pixels of baseBitmap whose red, green and blue each lie within tolerance1 (0 to 255) of
     * red1/green1/blue1 become red2/green2/blue2 at alpha tolerance2 (0 to 1) in maskBitmap; the
     * others become transparent.
     */
    public static boolean generateMaskByColor(Bitmap baseBitmap, Bitmap maskBitmap, int red1, int green1, int blue1, float tolerance1, int red2, int green2, int blue2, float tolerance2)
    {
        return map(baseBitmap, maskBitmap, c -> Math.abs(Color.red(c) - red1) <= tolerance1 && Math.abs(Color.green(c) - green1) <= tolerance1
                && Math.abs(Color.blue(c) - blue1) <= tolerance1 ? Color.argb(Math.round(tolerance2 * 255), red2, green2, blue2) : 0);
    }

    /**
     * Colours a mask: each pixel becomes redMin/greenMin/blueMin with alpha minRatio times the
     * mask's weight there (its grey level times its alpha, white and opaque being 1).
     */
    public static boolean convertToColorMask(Bitmap srcBitmap, Bitmap maskBitmap, int redMin, int greenMin, int blueMin, float minRatio)
    {
        return map(srcBitmap, maskBitmap, c -> Color.argb(Math.round(Color.alpha(c) * (Color.red(c) + Color.green(c) + Color.blue(c)) / 765f * minRatio),
                redMin, greenMin, blueMin));
    }

    /**
     * dstBitmap gets srcBitmap with its alpha multiplied by the mask's weight (grey level times
     * alpha: white keeps, black or transparent clears). A mask of another size is scaled to src.
     */
    public static boolean applyMaskBitmap(Bitmap srcBitmap, Bitmap maskBitmap, Bitmap dstBitmap)
    {
        int w = srcBitmap.getWidth(), h = srcBitmap.getHeight();
        if (maskBitmap.getWidth() != w || maskBitmap.getHeight() != h)
        {
            maskBitmap = Bitmap.createScaledBitmap(maskBitmap, w, h, true);
        }
        int[] pixels = pixels(srcBitmap), mask = pixels(maskBitmap);
        for (int i = 0; i < pixels.length; i++)
        {
            int m = mask[i];
            pixels[i] = pixels[i] & 0xFFFFFF | Math.round(Color.alpha(pixels[i]) * Color.alpha(m) * (Color.red(m) + Color.green(m) + Color.blue(m)) / (765f * 255)) << 24;
        }
        dstBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return true;
    }

    /**
     * Each channel takes its largest value within radius pixels (a square window), so light and
     * opaque areas grow.
     */
    public static boolean dilateBitmap(Bitmap srcBitmap, Bitmap dstBitmap, int radius)
    {
        int[] pixels = filter(srcBitmap, radius, 1);
        dstBitmap.setPixels(pixels, 0, srcBitmap.getWidth(), 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
        return true;
    }

    /**
     * Box blur: each channel takes its mean within radius pixels (a square window).
     */
    public static boolean blurBitmap(Bitmap srcBitmap, Bitmap dstBitmap, int radius)
    {
        int[] pixels = filter(srcBitmap, radius, 0);
        dstBitmap.setPixels(pixels, 0, srcBitmap.getWidth(), 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
        return true;
    }

    /**
     * The output lists are supplied by the caller and filled in place. A whole contour is the
     * outer border of one 8-connected area of visible pixels, as a list of {x, y} pixel points
     * going round it (a single pixel gives one point); areas are listed in the order of their
     * top-left pixel.
     */
    public static boolean getWholeContours(Bitmap inputBitmap, List<List<int[]>> dstWholeContourList)
    {
        int w = inputBitmap.getWidth(), h = inputBitmap.getHeight();
        int[] pixels = pixels(inputBitmap), stack = new int[w * h];
        boolean[] done = new boolean[w * h];
        int[] dx = {1, 1, 0, -1, -1, -1, 0, 1}, dy = {0, 1, 1, 1, 0, -1, -1, -1};
        for (int start = 0; start < pixels.length; start++)
        {
            if (done[start] || Color.alpha(pixels[start]) == 0)
            {
                continue;
            }
            // mark the whole area so that it is traced once
            int top = 0;
            stack[top++] = start;
            done[start] = true;
            while (top > 0)
            {
                int c = stack[--top];
                for (int d = 0; d < 8; d++)
                {
                    int x = c % w + dx[d], y = c / w + dy[d];
                    if (x >= 0 && x < w && y >= 0 && y < h && !done[y * w + x] && Color.alpha(pixels[y * w + x]) != 0)
                    {
                        done[y * w + x] = true;
                        stack[top++] = y * w + x;
                    }
                }
            }
            // Moore tracing from the area's top-left pixel, clockwise, until it leaves start again the first way
            List<int[]> contour = new ArrayList<>();
            int c = start, d = 0, first = -1;
            while (true)
            {
                int k = -1;
                for (int j = 0, from = (d + 7 - (d & 1)) % 8; j < 8 && k < 0; j++)
                {
                    int e = (from + j) % 8, x = c % w + dx[e], y = c / w + dy[e];
                    if (x >= 0 && x < w && y >= 0 && y < h && Color.alpha(pixels[y * w + x]) != 0)
                    {
                        k = e;
                    }
                }
                if (c == start && k == first && contour.size() > 0)
                {
                    break;
                }
                contour.add(new int[]{c % w, c / w});
                if (k < 0)
                {
                    break;
                }
                if (first < 0)
                {
                    first = k;
                }
                c += dy[k] * w + dx[k];
                d = k;
            }
            dstWholeContourList.add(contour);
        }
        return true;
    }

    /**
     * Fills the whole contours of srcBitmap and those of its visible area eroded by radius pixels
     * (a square window), each as getWholeContours gives them.
     */
    public static boolean getWholeAndErodeContours(Bitmap srcBitmap, int radius, List<List<int[]>> dstWholeContourList, List<List<int[]>> dstErodeContourList)
    {
        int[] eroded = filter(srcBitmap, radius, -1);
        return getWholeContours(srcBitmap, dstWholeContourList)
                && getWholeContours(Bitmap.createBitmap(eroded, srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888), dstErodeContourList);
    }

    /**
     * Writes the bounds of the whole contours, that is of the visible pixels, into the caller's
     * dstRect as {x, y, width, height}. Returns false, leaving dstRect, when no pixel is visible.
     */
    public static boolean getWholeCoutoursROI(Bitmap inputBitmap, int[] dstRect)
    {
        int w = inputBitmap.getWidth(), h = inputBitmap.getHeight();
        int[] pixels = pixels(inputBitmap);
        int left = w, top = h, right = -1, bottom = -1;
        for (int i = 0; i < pixels.length; i++)
        {
            if (Color.alpha(pixels[i]) != 0)
            {
                left = Math.min(left, i % w); right = Math.max(right, i % w);
                top = Math.min(top, i / w); bottom = Math.max(bottom, i / w);
            }
        }
        if (right < 0)
        {
            return false;
        }
        dstRect[0] = left; dstRect[1] = top; dstRect[2] = right - left + 1; dstRect[3] = bottom - top + 1;
        return true;
    }

    /**
     * Each rectangle is given by its left, top, right and bottom before rotation and its rotation
     * in degrees about its centre, as CanvasEditController passes an area and an element's bounds.
     * The area of their overlap is returned directly.
     */
    public static float getRotatedRectIntersectArea(float left1, float top1, float right1, float bottom1, float degree1, float left2,
                                                    float top2, float right2, float bottom2, float degree2)
    {
        float[] poly = {left1, top1, right1, top1, right1, bottom1, left1, bottom1}, clip = {left2, top2, right2, top2, right2, bottom2, left2, bottom2};
        Matrix matrix = new Matrix();
        matrix.setRotate(degree1, (left1 + right1) / 2, (top1 + bottom1) / 2);
        matrix.mapPoints(poly);
        matrix.setRotate(degree2, (left2 + right2) / 2, (top2 + bottom2) / 2);
        matrix.mapPoints(clip);
        // clip the first rectangle by each edge of the second (Sutherland-Hodgman)
        int n = 4;
        for (int e = 0; e < 8 && n > 0; e += 2)
        {
            float ex = clip[e], ey = clip[e + 1], ux = clip[(e + 2) % 8] - ex, uy = clip[(e + 3) % 8] - ey;
            float[] out = new float[n * 4];
            int k = 0;
            for (int i = 0; i < n; i++)
            {
                float px = poly[2 * i], py = poly[2 * i + 1], qx = poly[(2 * i + 2) % (2 * n)], qy = poly[(2 * i + 3) % (2 * n)];
                float sp = ux * (py - ey) - uy * (px - ex), sq = ux * (qy - ey) - uy * (qx - ex);
                if (sp >= 0)
                {
                    out[k++] = px; out[k++] = py;
                }
                if ((sp >= 0) != (sq >= 0))
                {
                    float t = sp / (sp - sq);
                    out[k++] = px + t * (qx - px); out[k++] = py + t * (qy - py);
                }
            }
            poly = out;
            n = k / 2;
        }
        float area = 0;
        for (int i = 0; i < n; i++)
        {
            area += poly[2 * i] * poly[(2 * i + 3) % (2 * n)] - poly[(2 * i + 2) % (2 * n)] * poly[2 * i + 1];
        }
        return Math.abs(area) / 2;
    }

    /**
     * A square window of radius pixels over each ARGB channel, in a pass along rows and one along
     * columns, clipped at the edges: mode 1 keeps the window's largest value, -1 its smallest, 0 its mean.
     */
    private static int[] filter(Bitmap src, int radius, int mode)
    {
        int w = src.getWidth(), h = src.getHeight(), r = Math.max(radius, 0);
        int[] pixels = pixels(src);
        for (int pass = 0; pass < 2; pass++)
        {
            int[] result = new int[w * h];
            for (int i = 0; i < pixels.length; i++)
            {
                int x = i % w, y = i / w;
                for (int shift = 0; shift < 32; shift += 8)
                {
                    int acc = mode < 0 ? 255 : 0, n = 0;
                    for (int o = -r; o <= r; o++)
                    {
                        int sx = pass == 0 ? x + o : x, sy = pass == 0 ? y : y + o;
                        if (sx >= 0 && sx < w && sy >= 0 && sy < h)
                        {
                            int v = pixels[sy * w + sx] >>> shift & 0xFF;
                            acc = mode > 0 ? Math.max(acc, v) : mode < 0 ? Math.min(acc, v) : acc + v;
                            n++;
                        }
                    }
                    result[i] |= (mode == 0 ? (acc + n / 2) / n : acc) << shift;
                }
            }
            pixels = result;
        }
        return pixels;
    }

    /** The bitmap's pixels, row by row. */
    private static int[] pixels(Bitmap bitmap)
    {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    /** Writes each pixel of src, mapped by f, into dst (of src's size). */
    private static boolean map(Bitmap src, Bitmap dst, java.util.function.IntUnaryOperator f)
    {
        int[] pixels = pixels(src);
        for (int i = 0; i < pixels.length; i++)
        {
            pixels[i] = f.applyAsInt(pixels[i]);
        }
        dst.setPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        return true;
    }
}
