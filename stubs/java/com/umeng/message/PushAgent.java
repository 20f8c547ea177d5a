// Stand-in for Umeng Push (com.umeng.message, not served), with only the members the program calls.
// No push server is reachable here: register() makes this device's token locally (a UUID kept in
// SharedPreferences) and reports it through onSuccess, so the app can send it as its device id.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.message.api.UPushRegisterCallback;

import java.util.UUID;

public class PushAgent {
    /** Looked up by the served Umeng common jar (UMConfigure.checkShareSdk): Push 6.2.0 and later have it. */
    private static boolean isZyb;
    private static PushAgent instance;
    private final Context context;
    private String appKey;
    private String messageSecret;
    private String resourcePackageName;
    private int displayNotificationNumber;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler notificationClickHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public static void setup(Context context, String appKey, String messageSecret) {
        PushAgent agent = getInstance(context);
        agent.appKey = appKey;
        agent.messageSecret = messageSecret;
    }

    public void register(UPushRegisterCallback callback) {
        String token;
        synchronized (PushAgent.class) {
            SharedPreferences prefs = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
            token = prefs.getString("device_token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("device_token", token).apply();
            }
        }
        if (callback != null) {
            callback.onSuccess(token);
        }
    }

    /** Reports the app start to the push server, which does not exist here. */
    public void onAppStart() {
    }

    public void setResourcePackageName(String packageName) {
        resourcePackageName = packageName;
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    /** The name of the app's notification channel: the app's label. */
    public String getNotificationChannelName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
