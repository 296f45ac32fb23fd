/*
 * Handles push SDK callbacks: a successful registration sends its ID to the server. Each
 * pass-through message is parsed from JSON into a PushEntity and posted as a notification, and
 * tapping it opens the entity's link in the web page activity. A message is dropped without a
 * notification if it fails to parse, has no link, or carries ignore 1 while AppPrefs.isKmPush() is
 * true.
 */
package com.km.video;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.km.video.api.ApiRequests;
import com.km.video.entity.push.PushEntity;
import com.km.video.helper.AppPrefs;
import com.km.video.helper.Navigator;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * 小米推送消息接收：注册成功后上报 regId；透传消息 (PushEntity) 以通知展示，点击打开其跳转链接
 */
public class KmPushReceiver extends PushMessageReceiver {
    /**
     * Passed to ApiRequests.receivePush together with the registration ID.
     */
    private static final String PUSH_TYPE = "xiaomi";
    private static final String CHANNEL_ID = "km_push";

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // Only a successful register command is reported. The first command argument is taken as
        // the ID, and no callback is given for the report.
        if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand()) && message.getResultCode() == ErrorCode.SUCCESS) {
            ApiRequests.receivePush(message.getCommandArguments().get(0), PUSH_TYPE, null);
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        PushEntity entity;
        try {
            entity = new Gson().fromJson(message.getContent(), PushEntity.class);
        } catch (JsonSyntaxException e) {
            // Malformed content is dropped silently.
            return;
        }
        // Without a link there is nothing for the tap to open, so no notification is built.
        if (entity == null || TextUtils.isEmpty(entity.getOnClick())) {
            return;
        }
        // 设置里关闭了通知时，拦截 ignore 为 1 的消息
        if (AppPrefs.isKmPush() && entity.getIignore() == 1) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0 and later require a channel. Creating one that already exists with the
            // same ID does not make a second channel, so this runs on every message.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, Navigator.getWebShowActivityClass());
        intent.putExtra("web_url", entity.getOnClick());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The link's hash is both the notification ID and the PendingIntent request code. A second
        // push with the same link therefore replaces the first notification, and
        // FLAG_UPDATE_CURRENT refreshes the existing intent's extras.
        int id = entity.getOnClick().hashCode();
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ys_ic_launcher_small)
                .setContentTitle(entity.getTitle())
                .setContentText(entity.getSubtitle())
                .setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build();
        manager.notify(id, notification);
    }
}
