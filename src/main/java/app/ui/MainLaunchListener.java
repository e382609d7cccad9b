/*
 * Opens the main screen when a dialog is dismissed, using the hosting EmailChangeFragment both as
 * the intent's context and to start the activity.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import jp.ralnetro.android.valuewallet.activity.MainActivity;

/**
 * ダイアログが閉じられた時にメイン画面へ遷移するリスナークラスです。
 */
public final class MainLaunchListener implements DialogInterface.OnDismissListener {
    public final EmailChangeFragment dialogHost;      // モーダル表示フラグメントです。

    /**
     * モーダル表示フラグメントを引数に取るコンストラクタです。
     * @param dialogHost
     *               ダイアログホストフラグメントです。
     */
    public MainLaunchListener(EmailChangeFragment dialogHost) {
        this.dialogHost = dialogHost;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // メイン画面へ遷移します。
        Intent intent = new Intent(this.dialogHost.requireContext(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK makes MainActivity the root of a fresh task, clearing
        // the activities that were below it.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.dialogHost.startActivity(intent);
    }
}
