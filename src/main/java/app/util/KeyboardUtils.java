/*
 * Holds static helpers for hiding the soft keyboard and for push setup through Firebase Cloud
 * Messaging: subscribing to per-shop topics, reading the registration token, and keeping a saved
 * push flag. setPushEnabled writes the shared volatile flag and then passes the same value to
 * auto-init. Each Firebase call is wrapped so that an exception is logged and does not reach the
 * caller.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import app.log.Logger;

/**
 * ソフトキーボードとプッシュ通知(FCM)の共通処理
 */
public final class KeyboardUtils {

    /**
     * お気に入り店舗の通知トピックの接頭辞(トピック名 = 接頭辞 + 店舗ID)
     */
    public static final String TOPIC_FAVORITE_SHOP_PREFIX = "shop_";

    /**
     * サーバーに登録済みのプッシュ通知設定
     */
    public static volatile boolean pushEnabled = false;

    private KeyboardUtils() {
    }

    /**
     * ソフトキーボードを閉じる
     * @param context コンテキスト
     * @param view 入力中のビュー(nullの場合は何もしない)
     */
    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 asks for no extra hide conditions.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * お気に入り店舗の通知トピックを登録・解除する
     * @param on true:登録、false:解除
     * @param shopId 店舗ID
     */
    public static void setFavoriteShop(boolean on, Long shopId) {
        if (shopId == null) {
            return;
        }
        // Example: shopId 42 gives the topic "shop_42", and unsubscribing needs the same id to
        // build the same name.
        String topic = TOPIC_FAVORITE_SHOP_PREFIX + shopId;
        try {
            if (on) {
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            }
        } catch (Exception e) {
            // The caller gets no sign that the change failed; only the log records the topic.
            Logger.exception("topic " + topic, e);
        }
    }

    /**
     * FCMの登録トークンを返す(取得できない場合はnull)
     * @return 登録トークン
     */
    public static String getDeviceToken() {
        try {
            return FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            Logger.exception("", e);
            // Callers must allow for null, which is returned whenever the token call throws.
            return null;
        }
    }

    /**
     * FCMの登録トークンをログに出力する(デバッグ用)
     */
    public static void logDeviceToken() {
        // A null token prints as "device token: null" through string concatenation.
        Logger.debug("device token: " + getDeviceToken());
    }

    /**
     * サーバーが受け付けたプッシュ通知設定を保存する
     * @param enabled true:通知を受け取る
     */
    public static void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
        // The field is written first, so it keeps the new value even when the auto-init call
        // throws and is only logged.
        setAutoInitEnabled(enabled);
    }

    /**
     * FCMの自動初期化(トークン生成)を設定する
     * @param enabled true:有効
     */
    public static void setAutoInitEnabled(boolean enabled) {
        try {
            FirebaseMessaging.getInstance().setAutoInitEnabled(enabled);
        } catch (Exception e) {
            Logger.exception("", e);
        }
    }
}
