// Stand-in for Umeng Push (com.umeng.message, not served), with only the members the program calls.
// The activity a notification tap opens: its intent (and any new one) is handed to onMessage off the main thread.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deliver(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        deliver(intent);
    }

    private void deliver(Intent intent) {
        if (intent != null) {
            new Thread(() -> onMessage(intent)).start();
        }
    }

    public void onMessage(Intent intent) {
    }
}
