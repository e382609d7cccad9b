/*
 * Receives FCM messages and token changes. A message with a notification payload becomes a local
 * notification that opens LauncherActivity, with the app name as title when the payload title is
 * empty. A data-only message shows nothing. A new token sets the push-setting-required flag and
 * starts the push-setting check, so PushSettingIntentService can send DEVICE_UPDATE for a
 * logged-in user. notificationId is shared by all calls and advances after each notification.
 */
package jp.ralnetro.android.valuewallet.service.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import app.log.Logger;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

import app.garlevik.PreferenceStore;

import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.LauncherActivity;

public class VwFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Static and starting at 0 in each process, it serves as both the notification id and the
     * PendingIntent request code. Successive notifications get 0, 1, 2 and so on, so none replaces
     * an earlier one.
     */
    public static int notificationId;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            remoteMessage.getFrom();

            if (remoteMessage.getData().size() > 0) {
                Objects.toString(remoteMessage.getData());
            }

            // Nothing is shown when getNotification() returns null.
            if (remoteMessage.getNotification() != null) {
                String title = remoteMessage.getNotification().getTitle();
                String message = remoteMessage.getNotification().getBody();
                showNotification(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title, message);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void onNewToken(String token) {
        // 新しいトークンは次のプッシュ通知設定(DEVICE_UPDATE)でサーバーに送る
        PreferenceStore.getInstance(getApplicationContext()).setPushSettingRequired(true);
        PushSettingIntentService.startPushSettingCheck(getApplicationContext());
    }

    /**
     * 簡易通知
     *
     * @param title タイトル
     * @param body  本文
     */
    public void showNotification(String title, String body) {
        Intent intent = new Intent(this, LauncherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the intent fire once. From Android S on, a mutability flag is
        // required, so FLAG_IMMUTABLE is added there.
        int flag = PendingIntent.FLAG_ONE_SHOT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = flag | PendingIntent.FLAG_IMMUTABLE;
        }
        // The notification id is the request code, so each notification has its own one-shot intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, flag);

        String channelId = getString(R.string.default_notification_channel_id);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setSmallIcon(R.mipmap.ic_launcher_notification);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists does not duplicate it, so this can
            // run before every notification.
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.default_notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(notificationId, builder.build());
        // Incremented after notify, so the next notification uses a new id and a new request code.
        notificationId++;
    }
}
