/*
 * Closes the email change screen by calling the fragment's goBack when the dialog this listener is
 * attached to is dismissed.
 */
package app.ui;

import android.content.DialogInterface;

/**
 * メールアドレス変更完了ダイアログを閉じた時に画面を閉じる
 */
public final class EmailChangeCompleteListener implements DialogInterface.OnDismissListener {

    public final EmailChangeFragment fragment;

    public EmailChangeCompleteListener(EmailChangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        fragment.goBack();
    }
}
