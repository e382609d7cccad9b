package app.ui;

import android.content.DialogInterface;

/**
 * Moves the register fragment on to member registration whenever the dialog closes, however it was
 * dismissed.
 */
public final class ReloadOnDismissListener implements DialogInterface.OnDismissListener {
    public final AccountRegisterFormFragment fragment;

    public ReloadOnDismissListener(AccountRegisterFormFragment accountRegisterFragment2) {
        this.fragment = accountRegisterFragment2;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.fragment.navigateToMemberRegister();
    }
}
