// Stand-in for Umeng Share (com.umeng.socialize, not served), with only the members the program calls.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/** An image given as a bitmap, or as a local path or URL. */
public class UMImage extends BaseMediaObject {
    public final Bitmap bitmap;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public UMImage(Context context, String url) {
        this.bitmap = null;
        this.url = url;
    }
}
