/*
 * On the positive button, builds an auth code entry intent from the stored code and address and
 * starts it for a result from the parent fragment; any other button does nothing.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import jp.ralnetro.android.valuewallet.activity.SecurityActivity;

/**
 * 本会員登録のメール送信完了ダイアログのリスナ<br>
 * OKで認証コード入力画面へ遷移する。
 */
public final class MailSentDialogListener implements DialogInterface.OnClickListener {

    /** parent fragment */
    public final AccountRequestFragment parentFragment;

    /** 認証コード */
    public final String authCode;

    /** メールアドレス */
    public final String email;

    /**
     * The code and address are captured here and passed unchanged into the intent.
     */
    public MailSentDialogListener(AccountRequestFragment parentFragment, String authCode, String email) {
        this.parentFragment = parentFragment;
        this.authCode = authCode;
        this.email = email;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the positive button moves on; request code 100 identifies the result in
        // AccountRequestFragment.onActivityResult.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        Intent intent = SecurityActivity.createSendAuthCodeIntent(parentFragment.getContext(),
                SendAuthCodeFragment.RequestType.ACCOUNT, authCode, email);
        // Started through the fragment rather than its activity, so the result comes back to the
        // fragment's onActivityResult.
        parentFragment.startActivityForResult(intent, 100);
    }
}
