/*
 * Declares instance native methods over bitmaps that report results as booleans. Unlike
 * NativeInpainter, it has no uninitialize method.
 */
package com.dalnevel.poster.nativecode;

import android.graphics.Bitmap;

public class NativeLazySnapping {
    public native boolean initialize();

    public native boolean loadInputImage(Bitmap inputImage);

    public native boolean loadScribbleImage(Bitmap inputImage);

    public native boolean excuteSegment(Bitmap segmentImage);

    public native boolean genarateMattingImage(Bitmap inputImage, Bitmap mattingImage, boolean resizeFlag);
}
