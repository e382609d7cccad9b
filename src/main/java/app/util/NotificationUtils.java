/*
 * Builds a silent notification with a fixed small icon and message text, first making sure its
 * notification channel exists. createForegroundNotification reads the channel id from resources,
 * asks the private helper to find or create that channel, and then builds with NotificationCompat.
 * A null context, a false result from the helper, or any exception (logged) yields null.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.log.Logger;

import jp.co.kobebussan.android.gyomuca.R;


/**
 * 通知用Utility
 */
public final class NotificationUtils {

    /**
     * フォアグランドの処理中通知をつくる
     * @param context
     * @return 通知モデル、失敗→NULL
     */
    public static Notification createForegroundNotification(Context context) {
        try {
            if (null == context) { return null; }

            String notificationChannelId =
                    context.getString(R.string.http_foreground_service_notification_channel_id);
            // 通知チャンネル生成
            if (!createHttpForegroundServiceNotificationChannel(context, notificationChannelId)) {
                return null;
            }
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, notificationChannelId);
            builder.setSmallIcon(R.mipmap.ic_launcher_notification);
            builder.setContentText(context.getString(R.string.http_service_running_notification_message));
            // setSilent suppresses sound and vibration for this notification, whatever the
            // channel's importance.
            builder.setSilent(true);
            return builder.build();
        } catch (Exception e) { Logger.error("" + e); }
        return null;
    }

    /**
     * Http処理Service通知チャネルを生成
     * @param notificationChannelId 通知Id
     * */
    private static Boolean createHttpForegroundServiceNotificationChannel(
            Context context, String notificationChannelId) {

        // Channels exist only from API 26. Below that, nothing is created and the builder ignores
        // the channel id.
        if (Build.VERSION.SDK_INT < 26) { return true; }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel =
                notificationManager.getNotificationChannel(notificationChannelId);

        // An existing channel is reused as it is, so a changed channel name in resources does not
        // update it here.
        if (null != notificationChannel) { return true; }

        String channelName = context.getString(R.string.http_foreground_service_notification_channel_name);
        notificationChannel =
                new NotificationChannel(notificationChannelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(notificationChannel);
        return true;
    }

}
