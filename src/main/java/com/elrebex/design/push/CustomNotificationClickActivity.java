/*
 * Opened by a tap on a notification that CustomMessageService posted; routes the raw message JSON
 * in the "body" extra through PushJumpHelper and closes.
 */
package com.elrebex.design.push;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

public class CustomNotificationClickActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String message = getIntent().getStringExtra("body");
        if (!TextUtils.isEmpty(message)) {
            PushJumpHelper.openPushMessage(this, message);
        }
        finish();
    }
}
