/*
 * Checks and requests runtime permissions. One method reports whether fine location is granted,
 * counting devices before API 23 as granted. The other asks for the notification permission on API
 * 33 and above and does not wait for the answer.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

public final class PermissionUtils {

    /**
     * Locationのpermissionを持っているかチェック
     * @param context         コンテキスト
     * @return                結果
     */
    public static boolean hasLocationPermission(Context context) {
        return null == context ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Notificationのpermissionをチェックし、ない場合Requestする<br>
     * 結果を待たない一方通行のRequest<br>
     * 一旦拒否されたらユーザーがアプリ管理画面から変更しないかぎり、許可処理に移らない
     * @param activity      コンテキスト
     */
    public static void requestNotificationPermission(AppCompatActivity activity) {
        if (Build.VERSION.SDK_INT < 33) { return; }
        boolean hasPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED :
                NotificationManagerCompat.from(activity).areNotificationsEnabled();
        if (hasPermission) { return; }
        // The request is launched only while the system would not show a rationale. That holds for
        // the first request and after a permanent denial, so after a single denial nothing is
        // asked.
        if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            ActivityResultContracts.RequestPermission contract = new ActivityResultContracts.RequestPermission();
            // The result is ignored. registerForActivityResult must be called before the activity
            // reaches STARTED, so this method has to run during onCreate or earlier.
            activity.registerForActivityResult(contract, granted -> { }).launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

}
