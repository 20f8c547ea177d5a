/*
 * Opens the page a push message points at. The raw message JSON carries the action in its
 * "extra" object (type, param), which ActionRouter turns into a page. As the push SDK's click
 * handler it routes a tapped notification the same way.
 */
package com.elrebex.design.push;

import android.content.Context;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

import app.route.ActionRouter;

public class PushJumpHelper extends UmengNotificationClickHandler {
    @Override
    public void handleMessage(Context context, UMessage msg) {
        openPushMessage(context, msg.getRaw().toString());
    }

    public static void openPushMessage(Context context, String message) {
        try {
            JSONObject extra = new JSONObject(message).optJSONObject("extra");
            if (extra != null) {
                ActionRouter.navigate(context, extra.optInt("type"), extra.optString("param"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
