/*
 * Receives notification clicks forwarded by the push SDK's click activity and opens the target
 * through PushJumpHelper. When relaunched from recents it opens the splash screen instead.
 */
package com.elrebex.design.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elrebex.base.activity.SplashActivity;
import com.elrebex.design.R;
import com.umeng.message.UmengNotifyClickActivity;

public class PushNotifyActivity extends UmengNotifyClickActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notify);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String message = intent.getStringExtra("body");
        // Flags come from the activity's launch intent, not the message intent, so the recents
        // check reflects how the activity was opened.
        int flags = getIntent().getFlags();
        runOnUiThread(() -> {
            handlePushAction(flags, message);
        });
    }

    /**
     * Both state overrides skip super, so no instance state is saved or restored.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    private void handlePushAction(int flags, String message) {
        //如果是历史消息进入，跳转到启动页
        if ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }
        // With an empty message there is nothing to open, so the activity just closes.
        if (TextUtils.isEmpty(message)) {
            finish();
            return;
        }
        PushJumpHelper.openPushMessage(this, message);
        finish();
    }
}
