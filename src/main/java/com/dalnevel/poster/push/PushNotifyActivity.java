/*
 * Handles a tap on a push notification. The SDK base class delivers the message body to onMessage,
 * which hands it to the UI thread. There the activity either restarts the app from the splash
 * screen or routes the body through PushClickHandler, and then closes itself.
 */
package com.dalnevel.poster.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalnevel.poster.R;
import com.dalnevel.poster.activity.SplashActivity;
import com.umeng.message.UmengNotifyClickActivity;

public class PushNotifyActivity extends UmengNotifyClickActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notify);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // 不恢复保存的状态
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String body = intent.getStringExtra("body");
        // Flags are read from the launching intent before posting, so the history check sees how
        // this activity was started.
        int flags = getIntent().getFlags();
        runOnUiThread(() -> handleNotifyClick(flags, body));
    }

    private void handleNotifyClick(int flags, String body) {
        if ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {// 从最近任务重新打开时直接进入启动页
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        } else {
            // With no body there is nothing to route, so the activity just closes.
            if (TextUtils.isEmpty(body)) {
                finish();
                return;
            }
            PushClickHandler.handlePushBody(this, body);
            finish();
        }
    }

}
