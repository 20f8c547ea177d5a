/*
 * Declares native initialize and unInitialize methods, each returning a boolean.
 */
package com.elrebex.base.nativecode;

public class NativeInpainter {
    public native boolean initialize();
    public native boolean unInitialize();
}
