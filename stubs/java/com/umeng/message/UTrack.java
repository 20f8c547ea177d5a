// Stand-in for Umeng Push (com.umeng.message, not served), with only the members the program calls.
package com.umeng.message;

import android.app.Notification;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static final UTrack INSTANCE = new UTrack();

    public static UTrack getInstance() {
        return INSTANCE;
    }

    /** Reports to the push server that the message was shown; there is no server here, so nothing is sent. */
    public void trackMsgShow(UMessage msg, Notification notification) {
    }
}
