/*
 * Builds a blocking loading indicator: create returns null for a null activity, otherwise a
 * LoadingDialog showing only a spinner on a transparent, title-less window.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

/**
 * 読み込み中ダイアログの生成
 */
public final class LoadingDialogs {

    private LoadingDialogs() {
    }

    /**
     * 読み込み中ダイアログを生成する
     * @param activity 表示するActivity
     * @return ダイアログ(activityがnullの場合はnull)
     */
    public static Dialog create(FragmentActivity activity) {
        if (activity == null) {
            return null;
        }
        return new LoadingDialog(activity);
    }

    /**
     * 中央にプログレスだけを表示する、閉じられないダイアログ
     */
    public static final class LoadingDialog extends Dialog {

        public LoadingDialog(Context context) {
            super(context);
            // The no-title feature must be requested before setContentView, since Android rejects
            // feature requests once content has been set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(new ProgressBar(context));
            Window window = getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // With both flags off, back presses and outside taps leave it open; only code can
            // dismiss it.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }
}
