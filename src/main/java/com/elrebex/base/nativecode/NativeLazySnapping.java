package com.elrebex.base.nativecode;

import android.graphics.Bitmap;

/**
 * These methods are native instance methods; call initialize() before loading the input image and
 * scribble image, and before segmenting.
 */
public class NativeLazySnapping
{
    public native boolean initialize();
    public native boolean loadInputImage(Bitmap inputBitmap);
    public native boolean loadScribbleImage(Bitmap scribbleBitmap);
    public native boolean excuteSegment(Bitmap segmentBitmap);
    /**
     * The result is written into mattingBitmap; isRefine is passed through to native code.
     */
    public native boolean genarateMattingImage(Bitmap inputBitmap, Bitmap mattingBitmap, boolean isRefine);
}
