// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served), with only the members the program calls.
// Sharing to Douyin goes through the Douyin app's SDK protocol, which is not available here: share() sends
// nothing and answers false, and handleIntent reports each callback intent through onErrorIntent.
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;

public class DouYinOpenApi {
    private final Activity activity;
    private final DouYinOpenConfig config;

    public DouYinOpenApi(Activity activity, DouYinOpenConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public boolean isAppInstalled() {
        try {
            activity.getPackageManager().getPackageInfo("com.ss.android.ugc.aweme", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean share(Share.Request request) {
        return false;
    }

    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        if (handler != null) {
            handler.onErrorIntent(intent);
        }
        return false;
    }
}
