/*
 * On dismissal of the dialog it is attached to, restarts LoginActivity in a fresh task, using the
 * held TwoStepAuthFragment as context and launcher.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import jp.ralnetro.android.valuewallet.activity.LoginActivity;

/**
 * ダイアログが破棄されたときにログイン画面へ遷移させるときに利用するリスナ
 */
public final class LoginDismissListener implements DialogInterface.OnDismissListener {
    /**
     * ダイアログのもつフラグメント
     */
    public final TwoStepAuthFragment fragment;

    /**
     * ダイアログが破棄されたときにログイン画面へ遷移させるときに利用するリスナのコンストラクタ
     * @param f 利用するフラグメント
     */
    public LoginDismissListener(TwoStepAuthFragment f) {
        fragment = f;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Intent intent = new Intent(fragment.requireContext(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TASK together with NEW_TASK empties the existing task first, so back cannot return
        // to earlier screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        fragment.startActivity(intent);
    }
}
