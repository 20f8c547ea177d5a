/*
 * Declares static native image operations on Android bitmaps; each returns a boolean and does its
 * work in native code bound through JNI. The caller passes in the output bitmaps, the int array
 * and the contour list rather than getting them as return values. Renaming the package, the class
 * or a method, or changing a parameter type, can break the binding to the native side.
 */
package com.dalnevel.poster.nativecode;

import android.graphics.Bitmap;

import java.util.List;

public class NativeImageUtils {

    public static native boolean setSolidColor(Bitmap inputImage, Bitmap outputImage, int red, int green, int blue, float alpha);

    public static native boolean writeBitmap(Bitmap image, String imagePath);

    public static native boolean blurBitmap(Bitmap inputImage, Bitmap outputImage, int blurRadius);

    public static native boolean resizeBitmap(Bitmap inputImage, Bitmap outputImage, int widthFactor, int heightFactor, int resizeMode);

    public static native boolean convertToColorMask(Bitmap inputImage, Bitmap outputImage, int red, int green, int blue, float alpha);

    public static native boolean applyMaskBitmap(Bitmap oriImage, Bitmap maskImage, Bitmap outputImage);

    public static native boolean dilateBitmap(Bitmap inputImage, Bitmap outputImage, int erodeOffset);

    public static native boolean generateMaskByColor(Bitmap inputImage, Bitmap maskImage, int red, int green, int blue, float rateBlue, int outRed, int outGreen, int outBlue, float outAlpha);

    public static native boolean hasTransparentPixels(Bitmap bitmap);

    public static native boolean getWholeContours(Bitmap inputImage, List<List<int[]>> outputContours);

    public static native boolean getWholeCoutoursROI(Bitmap inputImage, int[] orignalRoi);
}
