/*
 * An ImageView that loads a picture from a URL string on a separate thread; each constructor gives
 * the view an ImageUpdateHandler built around itself.
 */
package com.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class MyImageView extends ImageView {
    /**
     * Package-private and set by every constructor, so it is non-null once the view exists.
     */
    Handler handler;

    public MyImageView(Context context) {
        super(context);
        handler = new ImageUpdateHandler(this);
    }

    public MyImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        handler = new ImageUpdateHandler(this);
    }

    public MyImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        handler = new ImageUpdateHandler(this);
    }

    // Loads the image from the given URL on a background thread.
    public void setImageURL(String urlString) {
        // Each call starts a new thread without stopping earlier ones, so repeated calls on one
        // view run at the same time.
        ImageDownloadThread downloadThread = new ImageDownloadThread(this, urlString);
        downloadThread.start();
    }
}
