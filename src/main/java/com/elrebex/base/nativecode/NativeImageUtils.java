package com.elrebex.base.nativecode;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 图像处理辅助类
 */

public class NativeImageUtils
{
    /**
     * These are JNI functions, so the native library has to be loaded before any of them is called
     * or the call throws UnsatisfiedLinkError.
     */
    public static native boolean hasTransparentPixels(Bitmap inputBitmap);
    public static native boolean writeBitmap(Bitmap inputBitmap, String saveDir);
    /**
     * The result is written into dstBitmap, which the caller allocates. The boolean reports
     * success.
     */
    public static native boolean setSolidColor(Bitmap srcBitmap, Bitmap dstBitmap, int red, int green, int blue, float alpha);
    public static native boolean resizeBitmap(Bitmap srcBitmap, Bitmap dstBitmap, int dst_w, int dst_h, int filterType);
    public static native boolean generateMaskByColor(Bitmap baseBitmap, Bitmap maskBitmap, int red1, int green1, int blue1, float tolerance1, int red2, int green2, int blue2, float tolerance2);
    public static native boolean convertToColorMask(Bitmap srcBitmap, Bitmap maskBitmap, int redMin, int greenMin, int blueMin, float minRatio);
    public static native boolean applyMaskBitmap(Bitmap srcBitmap, Bitmap maskBitmap, Bitmap dstBitmap);
    public static native boolean dilateBitmap(Bitmap srcBitmap, Bitmap dstBitmap, int radius);
    public static native boolean blurBitmap(Bitmap srcBitmap, Bitmap dstBitmap, int radius);
    /**
     * The output lists are supplied by the caller and filled in place. Each contour is a list of
     * int arrays.
     */
    public static native boolean getWholeContours(Bitmap inputBitmap, List<List<int[]>> dstWholeContourList);
    public static native boolean getWholeAndErodeContours(Bitmap srcBitmap, int radius, List<List<int[]>> dstWholeContourList, List<List<int[]>> dstErodeContourList);
    /**
     * Writes the region into the caller's dstRect array instead of returning it.
     */
    public static native boolean getWholeCoutoursROI(Bitmap inputBitmap, int[] dstRect);
    /**
     * Each rectangle is given as a center, a size and an angle in degrees. The area is returned
     * directly.
     */
    public static native float getRotatedRectIntersectArea(float rectCenterX1, float rectCenterY1, float width1, float height1, float degree1, float rectCenterX2,
                                                           float rectCenterY2, float width2, float height2, float degree2);
}
