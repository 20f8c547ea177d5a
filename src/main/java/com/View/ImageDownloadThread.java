package com.View;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the image at the URL and passes the decoded bitmap to the view's handler; a failed download
 * is only logged, and the view keeps its image.
 */
class ImageDownloadThread extends Thread {
    private final MyImageView view;
    private final String urlString;

    ImageDownloadThread(MyImageView view, String urlString) {
        this.view = view;
        this.urlString = urlString;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    view.handler.sendMessage(Message.obtain(view.handler, 0, bitmap));
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e("MyImageView", "image download failed: " + urlString, e);
        }
    }
}
