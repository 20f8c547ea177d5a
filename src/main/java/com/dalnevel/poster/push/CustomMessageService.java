/*
 * Receives push messages from the push SDK and parses each body as JSON. Depending on the display
 * type, it posts a system notification or logs the raw message. For a notification it ensures a
 * channel exists on Android 8 and later, and attaches a tap intent that opens
 * CustomNotificationClickActivity with the raw JSON. It also attaches a dismiss intent from the
 * SDK's handler, then reports the display back to the SDK.
 */
package com.dalnevel.poster.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class CustomMessageService extends UmengMessageService {
    @Override
    public void onMessage(Context context, Intent intent) {
        // A missing or malformed body throws here and is caught below, so that message is dropped;
        // display types other than the two checked are ignored.
        try {
            String message = intent.getStringExtra("body");
            JSONObject bodyJson = new JSONObject(message);
            UMessage uMessage = new UMessage(bodyJson);
            if ("notification".equals(uMessage.display_type)) {
                showNotification(uMessage);
            } else if ("custom".equals(uMessage.display_type)) {
                logCustomMessage(uMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logCustomMessage(UMessage uMessage) {
        Log.i("CustomMessageService", "handleCustomMessage: " + uMessage.getRaw().toString());
    }

    private void showNotification(UMessage uMessage) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String appName = PushAgent.getInstance(this).getNotificationChannelName();
            String channelId = "upush_default";
            // The channel is created only when absent, so later messages reuse it under the SDK's
            // channel name.
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel == null) {
                channel = new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            builder = new Notification.Builder(this, channelId);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(uMessage.title)
                .setContentText(uMessage.text)
                .setTicker(uMessage.ticker)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        Notification notification = builder.getNotification();
        PendingIntent pendingIntent = createContentIntent(this, uMessage);
        PendingIntent dismissPendingIntent = createDeleteIntent(this, uMessage);
        notification.deleteIntent = dismissPendingIntent;
        notification.contentIntent = pendingIntent;
        // Taking the id from elapsed time gives each notification its own id, so a new one
        // normally does not replace one still shown.
        int notificationId = (int) SystemClock.elapsedRealtime();
        notificationManager.notify(notificationId, notification);
        // Runs after notify, so the tracked notification is the one already posted.
        UTrack.getInstance().trackMsgShow(uMessage, notification);
    }

    public PendingIntent createContentIntent(Context context, UMessage msg) {
        Intent intent = new Intent(context, CustomNotificationClickActivity.class);
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("body", msg.getRaw().toString());
        // FLAG_IMMUTABLE exists from Android 6 and a mutability flag is required from Android 12;
        // older versions use cancel-current alone.
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT;
        }
        // PendingIntents match on intent and request code but not on extras. The time-based
        // request code therefore keeps FLAG_CANCEL_CURRENT from cancelling an earlier
        // notification's tap intent that carries different extras.
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, flags);
    }

    public PendingIntent createDeleteIntent(Context context, UMessage msg) {
        UmengMessageHandler handler = new UmengMessageHandler();
        return handler.getDismissPendingIntent(context, msg);
    }
}
