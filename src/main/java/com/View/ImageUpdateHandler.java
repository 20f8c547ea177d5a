package com.View;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Runs on the looper of the thread that built the view and shows each downloaded bitmap in it. */
class ImageUpdateHandler extends Handler {
    private final MyImageView view;

    ImageUpdateHandler(MyImageView view) {
        super(Looper.myLooper());
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        view.setImageBitmap((Bitmap) msg.obj);
    }
}
