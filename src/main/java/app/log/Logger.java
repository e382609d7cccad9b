/*
 * Static logging helpers that send every message to android.util.Log under one tag, one method per
 * priority plus exception for a message with its throwable.
 */
package app.log;

import android.util.Log;

/**
 * アプリ共通のログ出力クラス<br>
 * android.util.Log に固定のタグで出力する。
 */
public final class Logger {

    /**
     * ログのタグ
     */
    public static final String TAG = "app";

    private Logger() {
    }

    public static void debug(String message) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * 例外をログに出力し、処理は続行する
     * @param message メッセージ
     * @param e 例外
     */
    public static void exception(String message, Throwable e) {
        Log.e(TAG, String.valueOf(message), e);
    }
}
