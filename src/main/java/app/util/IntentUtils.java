/*
 * Starts other apps through Intents and reports the outcome as an integer code. openExternal picks
 * a path by type: 1 opens a local file with a viewer chosen by its extension's MIME type, 2 views
 * a URL, 3 opens the dialer, and other types launch either a URI that has a scheme or an installed
 * package by name. Every launch is checked through canHandleIntent, either directly or through
 * startActivitySafely, which returns 1 on a start and 2 when nothing handled the intent. The codes
 * are plain numbers shared between these methods, so callers must match them by value.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import app.log.Logger;

import java.util.List;
import java.util.Locale;

public final class IntentUtils {

    /**
     * Intentが実行可能であるかチェック
     *
     * @param intent 検証対象intent
     * @param context 利用するContext
     * @return 検証結果
     */
    public static boolean canHandleIntent(Intent intent, Context context) {
        if (null == context) {return false;}
        // From API 30 this returns true without querying. On those versions an intent with no
        // handler is caught only when it is started, as ActivityNotFoundException.
        if (Build.VERSION.SDK_INT >= 30) {return true;}
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Below API 30, only activities that match the default category count.
        return null != resolveInfo && resolveInfo.size() > 0;
    }

    public static int openExternal(Activity activity, int type, String value) {
        // A null activity returns 7 before the type is examined.
        if (null == activity) { return 7; }
        // 0 は種別未指定
        if (type == 0) { throw new NullPointerException(); }
        switch (type) {
            // ファイル
            case 1:
                // Starts at 4, so an exception thrown before the launch returns 4.
                int startResult = 4;
                try {
                    if (!ImageKeys.fileExists(value)) {
                        return 4;
                    }
                    Uri filePathUri = ImageKeys.getFileUri(activity.getApplicationContext(), value);
                    if (null == filePathUri) {
                        return 4;
                    }
                    String extension = "";
                    if (!TextUtils.isEmpty(value)) {
                        // The extension is everything after the last dot; for example,
                        // "report.PDF" gives "PDF", which is lower-cased before the MIME lookup. A
                        // name with no dot, or an extension with no known MIME type, returns 4.
                        int lastIndex = value.lastIndexOf(".");
                        if (lastIndex != -1) {
                            extension = value.substring(lastIndex + 1);
                        }
                    }
                    String mimeType = "";
                    if (!TextUtils.isEmpty(extension)) {
                        try {
                            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                            mimeType = mimeTypeMap.getMimeTypeFromExtension(extension.toLowerCase(Locale.ENGLISH));
                        } catch (Exception e) {
                            e.toString();
                        }
                    }
                    if (TextUtils.isEmpty(mimeType)) {
                        return 4;
                    }
                    Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
                    openFileIntent.setDataAndType(filePathUri, mimeType);
                    // Grants the receiving viewer read access to the file URI.
                    openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    openFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startResult = startActivitySafely(activity, openFileIntent);
                    // A result of 1 from startActivitySafely passes through as 1, its 2 (no
                    // handler) becomes 3, and anything else becomes 4.
                    switch (startResult - 1) {
                        case 0:
                            return startResult;
                        case 1:
                            return 3;
                        default:
                            return 4;
                    }
                } catch (Exception e) {
                    Logger.error("" + e);
                }
                return startResult;
            // ブラウザ
            case 2:
                try {
                    Uri uri = Uri.parse(value);
                    Intent openWebIntent = new Intent(Intent.ACTION_VIEW, uri);
                    openWebIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A parse or start failure returns 7, and a URL that no activity claims
                    // returns 5.
                    if (canHandleIntent(openWebIntent, activity.getApplicationContext())) {
                        activity.getApplicationContext().startActivity(openWebIntent);
                        return 1;
                    }
                } catch (Exception e) {
                    Logger.error("" + e);
                    return 7;
                }
                return 5;
            // 電話
            case 3:
                try {
                    if (TextUtils.isEmpty(value)) {
                        Logger.warn("url is empty");
                        return 7;
                    }
                    // Hyphens are removed before the tel: URI is built, so "012-345" becomes
                    // "tel:012345". If the stripped value already starts with "tel:", the original
                    // value is parsed instead, hyphens included.
                    String phoneNumber = value.replace("-", "");
                    Uri phoneUri = phoneNumber.startsWith("tel:") ?
                            Uri.parse(value) :
                            Uri.parse("tel:" + phoneNumber);
                    Intent openPhoneIntent = new Intent(Intent.ACTION_DIAL, phoneUri);
                    openPhoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (canHandleIntent(openPhoneIntent, activity.getApplicationContext())) {
                        activity.getApplicationContext().startActivity(openPhoneIntent);
                        return 1;
                    }
                } catch (Exception e) {
                    Logger.error("" + e);
                    return 7;
                }
                return 5;
            // 外部アプリ連携
            default:
                // An empty value, or a package that cannot be launched, falls through to 2.
                Context context = activity.getApplicationContext();
                if (null == context) { return  7; }
                if (!TextUtils.isEmpty(value)) {
                    Uri uri2 = null;
                    try {
                        Uri checkUri = Uri.parse(value);
                        if (!TextUtils.isEmpty(checkUri.getScheme())) {
                            uri2 = checkUri;
                        }
                    } catch (Exception e) { e.toString(); }
                    // schemeがある場合 → それに対応したアプリを起動
                    if (null != uri2) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri2);
                        // The BROWSABLE and DEFAULT categories limit matches to activities that
                        // accept link-style VIEW intents.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        return startActivitySafely(context, intent);
                    } else {
                        // schemeがない場合→パッケージから起動
                        PackageManager pm =  context.getPackageManager();
                        // Returns null when the package is not installed or has no launcher
                        // activity, which leads to the 2 below.
                        Intent intent = pm.getLaunchIntentForPackage(value);
                        if (null != intent) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            return startActivitySafely(context, intent);
                        }
                    }
                }
                return 2;
        }
    }

    /**
     * Returns 7 for a null context, 1 when the start succeeds, and 2 when canHandleIntent says no
     * or the start throws ActivityNotFoundException. Other exceptions propagate to the caller.
     */
    public static int startActivitySafely(Context context, Intent intent) {
        if (null == context) { return 7; }
        if (canHandleIntent(intent, context)) {
            try {
                context.startActivity(intent);
                return 1;
            } catch (ActivityNotFoundException e) {
                e.toString();
            }
        }
        return 2;
    }
}
