package app.ui;

import android.content.DialogInterface;

/**
 * 通知設定エラーダイアログを閉じた時に本会員登録画面へ進む<br>
 * 通知設定は未完了のまま残り、次回起動時に再送される。
 */
public final class NotificationErrorDialogListener implements DialogInterface.OnDismissListener {

    public final AccountRegisterFormFragment fragment;

    public NotificationErrorDialogListener(AccountRegisterFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        fragment.navigateToMemberRegister();
    }
}
