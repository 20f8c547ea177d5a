// Stand-in for Umeng Push (com.umeng.message, not served), with only the members the program calls.
// Builds and posts the notification of a notification message on the "upush_default" channel.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public Notification getNotification(Context context, UMessage msg) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel("upush_default") == null) {
                manager.createNotificationChannel(new NotificationChannel("upush_default",
                        PushAgent.getInstance(context).getNotificationChannelName(), NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, "upush_default");
        } else {
            builder = new Notification.Builder(context);
        }
        // No content intent is set on this notification, so tapping it opens nothing and never
        // reaches UmengNotificationClickHandler, unlike Umeng Push, whose notifications report
        // taps to the click handler.
        return builder.setContentTitle(msg.title).setContentText(msg.text).setTicker(msg.ticker)
                .setSmallIcon(context.getApplicationInfo().icon).setWhen(System.currentTimeMillis()).setAutoCancel(true)
                .setDeleteIntent(getDismissPendingIntent(context, msg)).build();
    }

    public void dealWithNotificationMessage(Context context, UMessage msg) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify((int) SystemClock.elapsedRealtime(), getNotification(context, msg));
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    /** Broadcast to the app when the notification is swiped away, carrying the message JSON under "body". */
    public PendingIntent getDismissPendingIntent(Context context, UMessage msg) {
        Intent intent = new Intent("com.umeng.message.NOTIFICATION_DISMISSED").setPackage(context.getPackageName())
                .putExtra("body", msg.getRaw().toString());
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
