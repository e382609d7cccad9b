package jp.ralnetro.android.valuewallet.activity;

/**
 * Target of the push notification's PendingIntent; starts the app like SplashActivity.
 */
public class LauncherActivity extends SplashActivity {
}
