/*
 * Static helpers convert between epoch milliseconds and date strings, parse numbers and server
 * flags with fallback values, format amounts with Japanese digit grouping, and check email,
 * password and katakana input. The Long and Date overloads of formatDate return an empty string
 * for null and otherwise delegate to the long version. An unreadable value gives -1, 0, false or a
 * skipped element, while checkNotEmpty throws JSONException instead. The class holds no state and
 * has only a private constructor.
 */
package app.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;

import app.log.Logger;

/**
 * 日付・数値の変換と入力チェックの共通処理
 */
public final class CommonUtils {

    /**
     * パスワードの最小文字数
     */
    public static final int PASSWORD_MIN_LENGTH = 6;

    /**
     * パスワードの最大文字数
     */
    public static final int PASSWORD_MAX_LENGTH = 32;

    private CommonUtils() {
    }

    /**
     * 日時を文字列にする
     * @param millis 日時(ミリ秒)
     * @param pattern SimpleDateFormatのパターン
     * @param timeZone タイムゾーンID(nullの場合は端末の設定)
     * @return 日時の文字列
     */
    public static String formatDate(long millis, String pattern, String timeZone) {
        // A new formatter on each call means no SimpleDateFormat, which is not thread-safe, is
        // shared between callers; Locale.JAPAN fixes month and weekday names whatever the device
        // locale.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.JAPAN);
        // With a null zone the device default applies; an unknown ID makes TimeZone.getTimeZone
        // fall back to GMT.
        if (timeZone != null) {
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return format.format(new Date(millis));
    }

    /**
     * 日時を文字列にする(nullの場合は空文字)
     */
    public static String formatDate(Long millis, String pattern, String timeZone) {
        if (millis == null) {
            return "";
        }
        return formatDate(millis.longValue(), pattern, timeZone);
    }

    /**
     * 日時を文字列にする(nullの場合は空文字)
     */
    public static String formatDate(Date date, String pattern, String timeZone) {
        if (date == null) {
            return "";
        }
        return formatDate(date.getTime(), pattern, timeZone);
    }

    /**
     * 文字列の日時をミリ秒にする
     * @param pattern SimpleDateFormatのパターン
     * @param value 日時の文字列
     * @param timeZone タイムゾーンID(nullの場合は端末の設定)
     * @return 日時(ミリ秒)。変換できない場合は-1
     */
    public static long parseDate(String pattern, String value, String timeZone) {
        // Null or empty text returns -1 without building a formatter.
        if (TextUtils.isEmpty(value)) {
            return -1L;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.JAPAN);
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them into
        // the next year.
        format.setLenient(false);
        if (timeZone != null) {
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        try {
            // DateFormat.parse(String) stops where the pattern ends, so extra text after a match
            // is ignored rather than rejected.
            return format.parse(value).getTime();
        } catch (ParseException e) {
            Logger.warn("parseDate " + value);
            return -1L;
        }
    }

    /**
     * 数値に変換する(変換できない場合は0)
     */
    public static int parseInt(String value) {
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42; null, non-digits and values past
            // Integer.MAX_VALUE all throw inside the try and give 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 数値に変換する(変換できない場合は0)
     */
    public static long parseLong(String value) {
        try {
            // As parseInt, but within the long range.
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * サーバーのフラグ("1"/"0"、"true"/"false")を変換する
     */
    public static boolean parseBoolean(String value) {
        if (value == null) {
            return false;
        }
        String v = value.trim();
        // Only "1" or "true" in any case, after trimming, is true; "0", "yes" or "" give false.
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    /**
     * 空でないことを確認する
     * @param value 値
     * @return 値
     * @throws JSONException 空の場合
     */
    public static String checkNotEmpty(String value) throws JSONException {
        // Null or zero length throws; whitespace-only text passes.
        if (TextUtils.isEmpty(value)) {
            throw new JSONException("empty value");
        }
        return value;
    }

    /**
     * 金額・ポイントを3桁区切りにして単位を付ける(例: 1,234円)
     * @param value 値
     * @param unit 単位
     * @return 文字列
     */
    public static String formatTotal(int value, String unit) {
        // For example 1234 with unit "円" gives "1,234円", and -1234 gives "-1,234"; a null unit
        // adds nothing.
        return NumberFormat.getNumberInstance(Locale.JAPAN).format(value) + (unit == null ? "" : unit);
    }

    /**
     * メールアドレスの形式か
     */
    public static boolean isValidEmail(String value) {
        // Null or empty text is false before the pattern runs.
        return !TextUtils.isEmpty(value) && Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }

    /**
     * パスワードの形式か(6～32文字の半角英数字・記号)
     */
    public static boolean isValidPassword(String value) {
        if (value == null || value.length() < PASSWORD_MIN_LENGTH || value.length() > PASSWORD_MAX_LENGTH) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Each character must be printable ASCII from '!' to '~', so a space, control
            // character or any non-ASCII character fails; "abc 123" fails on the space.
            if (c < '!' || c > '~') {
                return false;
            }
        }
        return true;
    }

    /**
     * 全角カタカナ(長音・中点・全角スペースを含む)のみか
     */
    public static boolean isFullWidthKatakana(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        // Every character must be in the class; half-width katakana fails, and a string of only
        // full-width spaces passes.
        return value.matches("^[\\u30A1-\\u30FA\\u30FC\\u30FB\\u3000]+$");
    }

    /**
     * 文字列のIDリストを数値のリストにする(変換できない要素は除く)
     */
    public static ArrayList<Long> toLongList(ArrayList<String> values) {
        ArrayList<Long> list = new ArrayList<>();
        if (values != null) {
            for (String value : values) {
                try {
                    // Long.valueOf throws NumberFormatException for null, "abc" or " 12" (no trim
                    // is done), so such elements are logged and dropped.
                    list.add(Long.valueOf(value));
                } catch (NumberFormatException e) {
                    Logger.warn("toLongList " + value);
                }
            }
        }
        return list;
    }

    /**
     * 数値のIDリストを文字列のリストにする
     */
    public static ArrayList<String> toStringList(ArrayList<Long> values) {
        ArrayList<String> list = new ArrayList<>();
        if (values != null) {
            for (Long value : values) {
                // String.valueOf(Object) turns a null element into the text "null" rather than
                // skipping it.
                list.add(String.valueOf(value));
            }
        }
        return list;
    }

    /**
     * リストを複製する
     */
    public static ArrayList<String> toArrayList(ArrayList<String> values) {
        ArrayList<String> list = new ArrayList<>();
        if (values != null) {
            // The copy is shallow, and a null input gives a new empty list, never null.
            list.addAll(values);
        }
        return list;
    }
}
