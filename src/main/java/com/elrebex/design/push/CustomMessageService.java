/*
 * Handles raw push payloads delivered to the push SDK's message service. onMessage parses the JSON
 * in the "body" extra into a UMessage and routes it by display type. Notification messages are
 * posted as system notifications with click and dismiss PendingIntents, then reported as shown.
 * Custom messages are only logged, and any other type is dropped.
 */
package com.elrebex.design.push;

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
        // Any failure, such as a missing or malformed body, is caught and printed, so a bad
        // payload never reaches the notification path.
        try {
            String message = intent.getStringExtra("body");
            JSONObject jsonObject = new JSONObject(message);
            UMessage msg = new UMessage(jsonObject);
            if ("notification".equals(msg.display_type)) {
                // 处理消息
                showNotification(msg);
            } else if ("custom".equals(msg.display_type)) {
                // 处理消息
                logCustomMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotification(UMessage msg) {
        Notification.Builder builder;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //适配Android 8.0，由于老版本Android没有NotificationChannel类，
            //所以需要进行api版本判断。调用api大于26版本时的创建NotificationChannel。
            PushAgent pushAgent = PushAgent.getInstance(this);

            //通知渠道名称
            String channelName = pushAgent.getNotificationChannelName();
            NotificationChannel mChannel = notificationManager.getNotificationChannel("upush_default");

            if (mChannel == null) {
                //首次拉起需要重新创建通道
                mChannel = new NotificationChannel("upush_default", channelName, NotificationManager.IMPORTANCE_DEFAULT);

                //立即向系统注册通道
                notificationManager.createNotificationChannel(mChannel);
            }
            // The same channel id serves the lookup, the creation and the builder, so all three
            // must change together.
            builder = new Notification.Builder(this, "upush_default");
        } else {
            //老版本Android直接使用Builder构建即可
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(msg.title) // 标题
                .setContentText(msg.text) // 内容
                .setTicker(msg.ticker) // 通知首次出现时的内容
                .setWhen(System.currentTimeMillis()) // 通知产生的时间
                .setAutoCancel(true); // 点击通知栏自动删除
        // getNotification builds the Notification so its delete and content intents can be set
        // directly on the fields afterwards.
        Notification notification = builder.getNotification();
        // 点击通知后的操作
        PendingIntent pendingIntentClick = createClickIntent(this, msg);
        notification.deleteIntent = createDismissIntent(this, msg); // 删除通知时报送 SDK
        // The notify call below uses elapsedRealtime cast to int as its id. Each message normally
        // gets a new id and shows as its own notification instead of replacing the last one.
        notification.contentIntent = pendingIntentClick;
        // 刷新 Notification
        notificationManager.notify((int) SystemClock.elapsedRealtime(), notification);
        //上报通知展示
        UTrack.getInstance().trackMsgShow(msg, notification);
    }

    private void logCustomMessage(UMessage msg) {
        Log.i("CustomMessageService", "handleCustomMessage: " + msg.getRaw().toString());
    }

    public PendingIntent createDismissIntent(Context context, UMessage msg) {
        UmengMessageHandler messageHandler = new UmengMessageHandler();
        return messageHandler.getDismissPendingIntent(context, msg);
    }

    public PendingIntent createClickIntent(Context context, UMessage msg) {
        // An explicit intent to CustomNotificationClickActivity that carries the raw message JSON
        // under "body". FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
        // PendingIntent outside any task.
        Intent clickIntent = new Intent(context, CustomNotificationClickActivity.class);
        clickIntent.setPackage(context.getPackageName());
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        clickIntent.putExtra("body", msg.getRaw().toString());
        int flags;
        // FLAG_IMMUTABLE exists from API 23, so older versions use FLAG_CANCEL_CURRENT alone,
        // which replaces any matching pending intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        else flags = PendingIntent.FLAG_CANCEL_CURRENT;
        // A time-based request code keeps each message's PendingIntent distinct. The long is
        // truncated to its low 32 bits, so the value may be negative.
        int requestCode = (int) System.currentTimeMillis();
        return PendingIntent.getActivity(context, requestCode, clickIntent, flags);
    }
}
