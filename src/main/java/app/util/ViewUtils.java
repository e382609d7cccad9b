/*
 * Small view helpers: converting dp to pixels, building a vertical RecyclerView divider from a
 * drawable resource, reading the primary text color across API levels, and measuring the full
 * display size. Three of them catch exceptions, log a warning and fall back to a default (0, the
 * stock divider drawable, or a 0x0 point) instead of failing.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.log.Logger;

import jp.co.kobebussan.android.gyomuca.R;

/**
 * Viewで共通的に使用されるメソッド定義
 */
public final class ViewUtils {

    /**
     * dpをpxに変換する
     *
     * @param context
     * @param dp      dp単位の値
     * @return px単位の値
     */
    public static int dpToPx(Context context, int dp) {
        try {
            // The cast truncates, so 10 dp at density 2.75 is 27.5 and becomes 27 px. A null
            // context ends in the catch and returns 0.
            return (int) (dp * context.getResources().getDisplayMetrics().density);
        } catch (Exception e) { Logger.warn(e.getMessage()); }
        return 0;
    }

    /**
     * リストの下線をつくる
     *
     * @param context コンテキスト
     * @return DividerItemDecoration
     */
    public static DividerItemDecoration createListDivider(Context context) {

        // The decoration is created before the try, so if list_separator fails to load, the
        // divider still comes back with its default drawable.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL);
        try {
            Resources r = context.getResources();
            Drawable d = ResourcesCompat.getDrawable(r, R.drawable.list_separator, null);
            if (null != d) {
                dividerItemDecoration.setDrawable(d);
            }
        } catch (Exception e) { Logger.warn(e.getMessage()); }
        return dividerItemDecoration;
    }

    /**
     * テーマのTextPrimary色を取得
     * @param context
     * @return 現在のテーマによって決められているTextPrimaryの色
     */
    @ColorInt
    public static int getTextPrimaryColor(@Nullable Context context) {
        // A null context gives 0, which as a color int is fully transparent.
        if (null == context) {return 0;}
        // From API 23, Context.getColor resolves the color against the context's theme. The older
        // Resources.getColor path below does not use a theme.
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColor(R.color.colorTextPrimary);
        }
        @SuppressWarnings("deprecation")
        Resources r = context.getResources();
        if (null != r) {
            // noinspection deprecation -> r.getColor()
            return r.getColor(R.color.colorTextPrimary);
        }
        return 0;
    }

    /**
     * ディスプレイのピクセルサイズ(画面全体)を取得、ナビゲーションバーを含む
     */
    public static Point getRealScreenSize(Context context) {
        // Starting from 0x0 means any failure, such as a null context, returns a zero size. The
        // size comes from getRealSize, so it includes the system bars.
        Point real = new Point(0, 0);
        try {
            WindowManager windowManager =
                    (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display mDisplay = windowManager.getDefaultDisplay();
            // デバイスのサイズを取得
            mDisplay.getRealSize(real);
        } catch (Exception e) { Logger.warn(e.getMessage()); }
        return real;
    }


}
