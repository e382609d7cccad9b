/*
 * Keeps app-wide state for the process and registers itself for activity lifecycle callbacks. It
 * holds two shared collections: a set of simple class names for activities that are created and
 * not yet destroyed, and a list of HttpRequestTask objects that callers add with trackTask and
 * drop with untrackTask. cancelAllTasks cancels every listed task that has not finished and then
 * empties the list. The tracking methods are synchronized on the application instance, so they can
 * be called from different threads. onCreate also turns on AppCompat vector drawables from
 * resources and, on Android O and later, creates the default notification channel.
 */
package jp.ralnetro.android.valuewallet;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;

import app.http2.HttpRequestTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

import jp.co.kobebussan.android.gyomuca.R;

import app.log.Logger;

public class ValueWalletApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Names come from getSimpleName. If two instances of one activity class are alive, the name is
     * removed when the first of them is destroyed.
     */
    public HashSet<String> activityNames;

    /**
     * Entries stay until untrackTask or cancelAllTasks removes them. A task added twice appears
     * twice, and untrackTask removes only one of those occurrences, because
     * ArrayList.remove(Object) drops the first match.
     */
    public final ArrayList<HttpRequestTask> pendingTasks = new ArrayList<>();

    public ValueWalletApplication() {
        activityNames = new HashSet<>();
    }

    /**
     * 実行中のタスクを管理リストに追加します。
     */
    public final synchronized void trackTask(HttpRequestTask task) {
        Objects.toString(task.apiEndpoint);
        // A null task never reaches this add, because the line above reads its apiEndpoint field
        // and throws first.
        pendingTasks.add(task);
    }

    /**
     * 実行中のタスクを管理リストから取り出します。
     */
    public final synchronized void untrackTask(HttpRequestTask task) {
        // Unlike trackTask, a null argument is ignored here.
        if (task != null) {
            Objects.toString(task.apiEndpoint);
            pendingTasks.remove(task);
        }
    }

    /**
     * 実行中のタスクをすべてキャンセルします。
     */
    public final synchronized void cancelAllTasks() {
        try {
            for (HttpRequestTask task : pendingTasks) {
                // Only unfinished tasks are cancelled, with interruption allowed; finished ones
                // are simply dropped by the clear below.
                if (task.getStatus() != AsyncTask.Status.FINISHED) {
                    task.cancel(true);
                    Objects.toString(task.apiEndpoint);
                }
            }
            // The list is cleared only if the loop completes. If getStatus or cancel throws, the
            // exception is logged and every entry stays listed, including tasks already cancelled.
            pendingTasks.clear();
        } catch (Exception e) {
            Logger.error("" + e);
        }
    }

    /**
     * Activityを登録・削除します。
     */
    public final synchronized void trackActivity(Activity activity, boolean active) {
        if (activity == null)
            return;
        // activityNames is public and not final, so it can be set to null; tracking then does
        // nothing instead of throwing.
        if (activityNames == null)
            return;
        try {
            String name = activity.getClass().getSimpleName();
            // Anonymous activity classes have an empty simple name, so they are never tracked.
            if (!TextUtils.isEmpty(name)) {
                if (active) {
                    activityNames.add(name);
                } else {
                    activityNames.remove(name);
                }
            }
        } catch (Exception e) {
            Logger.error("" + e);
        }
    }

    // インターフェース実装

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Activityの作成時に呼ばれます
        trackActivity(activity, true);
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // Activityの破棄時に呼ばれます
        trackActivity(activity, false);
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        // Activityの一時停止時に呼ばれます
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // Activityの再開時に呼ばれます
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Activityの状態保存時に呼ばれます
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        // Activityの開始時に呼ばれます
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        // Activityの停止時に呼ばれます
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // 静的フィールドを参照してクラスを初期化する
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // From here on, onActivityCreated and onActivityDestroyed keep activityNames up to date
        // for every activity that is started.
        registerActivityLifecycleCallbacks(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId  = getString(R.string.default_notification_channel_id);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                // Creating a channel whose id already exists updates its name instead of adding a
                // second channel, so this can run on every process start.
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        getString(R.string.default_notification_channel_name),
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
        unregisterActivityLifecycleCallbacks(this);
    }
}
