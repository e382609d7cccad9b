/*
 * Shows a fading splash image and starts background work while it plays: the push-setting check
 * and, until a recovered flag is stored, the favorite-shop recovery service for logged-in users.
 * When the animation ends, a user who is logged in but has not registered user info is sent to the
 * member registration screen. Everyone else is sent to MainActivity, and the splash finishes
 * itself in both cases.
 */
package jp.ralnetro.android.valuewallet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.service.fcm.PushSettingIntentService;
import jp.ralnetro.android.valuewallet.service.fcm.TopicFavoriteShopRecoverIntentService;

import app.garlevik.PreferenceStore;

public class SplashActivity extends Activity implements Animation.AnimationListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ImageView imageView = findViewById(R.id.image);
        //アニメーションリソースファイルの読み込み
        Animation startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_splash);
        // Registering this activity as the listener makes onAnimationEnd the single place where
        // the splash screen is left.
        startAnimation.setAnimationListener(this);
        imageView.startAnimation(startAnimation);

        // 通知設定状態確認
        PushSettingIntentService.startPushSettingCheck(getApplicationContext());

        /* お気に入り店舗トピックを再登録する処理
         * 未ログイン時もフラグを有効にしておく
         */
        PreferenceStore preferenceStore = PreferenceStore.getInstance(getApplicationContext());
        SharedPreferences pref = preferenceStore.getPrefs();
        // The default is false, so recovery runs when no flag is stored. For a logged-out user the
        // flag is set at once, so this check is not repeated on later launches.
        if (!pref.getBoolean("key_pref_topic_favorite_shop_recovered", false)) {
            if (preferenceStore.isLoggedIn()) {
                Context applicationContext = getApplicationContext();
                if (applicationContext != null) {
                    Intent intent = new Intent(applicationContext, TopicFavoriteShopRecoverIntentService.class);
                    // This action must equal the service's TOPIC_FAVORITE_SHOP_RECOVER constant,
                    // because onHandleIntent ignores any other action.
                    intent.setAction("jp.ralnetro.android.valuewallet.service.fcm.action.TOPIC_FAVORITE_SHOP_RECOVER");
                    applicationContext.startService(intent);
                }
            } else {
                preferenceStore.markFavoriteShopRecovered();
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(getApplicationContext());
        Intent intent;
        // Logged in and not registered goes to SettingActivity with MEMBER_REGISTER. Logged out,
        // or logged in and registered, goes to MainActivity.
        if (preferenceStore.isLoggedIn()
                && !preferenceStore.isUserInfoRegistered()) {
            // 会員登録画面に遷移
            intent = new Intent(getApplicationContext(), SettingActivity.class);
            intent.putExtra("BUNDLE_KEY_START_SCREEN_TYPE", SettingActivity.SettingScreen.MEMBER_REGISTER);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // MainActivityに遷移
            intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Both branches call finish(), so the Back button never returns to the splash.
            finish();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
