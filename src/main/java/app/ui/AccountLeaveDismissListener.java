/*
 * Sends the user back to a fresh main screen once the leave-complete dialog closes.
 * SettingFragment passes itself in, so the listener can start the activity from that fragment's
 * context.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import jp.ralnetro.android.valuewallet.activity.MainActivity;

/**
 * 退会完了ダイアログ終了時の遷移
 */
public final class AccountLeaveDismissListener implements DialogInterface.OnDismissListener {

    public final SettingFragment settingFragment;

    public AccountLeaveDismissListener(final SettingFragment fragment) {
        settingFragment = fragment;
    }

    // OnDismissListener ========================================================================

    @Override
    public void onDismiss(DialogInterface dialog) {
        final Intent intent = new Intent(settingFragment.requireContext(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK wipes the existing task, so Back cannot return to the
        // settings screens of the account that has just left.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        settingFragment.startActivity(intent);
    }
}
