/*
 * Declares instance native methods that take bitmaps and return booleans, so calls go through an
 * object; the Java side holds no fields.
 */
package com.dalnevel.poster.nativecode;

import android.graphics.Bitmap;

public class NativeInpainter {
    public native boolean initialize();

    public native boolean unInitialize();

    public native boolean loadInputImage(Bitmap inputImage);

    public native boolean loadScribbleImage(Bitmap inputImage);

    public native boolean excuteInpaintDirectly(Bitmap resultImage);

    public native boolean excuteInpaintSmartly(Bitmap resultImage);
}
