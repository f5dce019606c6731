/*
 * Posts a status-bar notification that opens MainActivity, with an extra that lets the activity
 * see it was started from a notification. Notifications can also be cancelled by id. Posting is
 * skipped without error if context, title or message is null.
 */
package com.ixvilia.im.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.ixvilia.im.MainActivity;
import com.ixvilia.im.R;

/**
 * 系统通知栏工具类.
 */
public class NotificationUtil {
	
    public static final String TAG = NotificationUtil.class.getSimpleName();
    public static final String NOTIFICATION_START = "notification";

    /** 通知栏发送动态通知 */
    public static void sendDynamicNotification(Context context, String title,
                                               String message) {
        if (context == null || title==null || message ==null) {
            return;
        }
        NotificationManager nManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);
        // 设置小图标
        builder.setSmallIcon(R.mipmap.icon_small);
        // 设置通知图标
        builder.setLargeIcon(BitmapFactory.decodeResource
                (context.getResources(),R.mipmap.icon_app));
        // 设置标题
        builder.setContentTitle(title);
        // 设置内容
        builder.setContentText(message);
        // 设置通知时的声音，默认声音，震动为：NotificationCompat.DEFAULT_ALL
        builder.setAutoCancel(true).setDefaults(NotificationCompat.DEFAULT_SOUND).setTicker(title+message);
        
        // Reposting while the previous notification is still shown does not replay the sound.
        builder.setOnlyAlertOnce(true);
        
        Intent intent = new Intent(context, MainActivity.class);
        // The key and value are the same string, so the receiver can check either.
        intent.putExtra(NOTIFICATION_START, NOTIFICATION_START);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once. Request code 1 is fixed for
        // every call.
        PendingIntent pIntent = PendingIntent
        		.getActivity(context, 1,
                         intent,
                         PendingIntent.FLAG_ONE_SHOT);
        // The content intent must be set before the builder is built below. Every call posts
        // with id 0, so each new notification replaces the previous one.
        builder.setContentIntent(pIntent);

        // 发送通知
        nManager.notify(0, builder.build());

    }
    
    /**
     * 取消通知
     * @param context
     * @param id
     */
    public static void cancelNotification(Context context, int id) {
        // Pass 0 to remove the notification posted by sendDynamicNotification. Failures, such as a
        // null context, are logged rather than thrown.
        try {
            NotificationManager nManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nManager.cancel(id);
        } catch (Exception e) {
            MyLog.e(e.getMessage(), e);
        }
    }

}
