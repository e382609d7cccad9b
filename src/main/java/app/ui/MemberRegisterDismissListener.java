/*
 * Dialog dismiss listener that calls navigateToMemberRegister on the held
 * AccountRegisterFormFragment whenever the dialog is dismissed.
 */
package app.ui;

import android.content.DialogInterface;

public final class MemberRegisterDismissListener implements DialogInterface.OnDismissListener {
    public final AccountRegisterFormFragment fragment;

    public MemberRegisterDismissListener(AccountRegisterFormFragment accountRegisterFormFragment) {
        this.fragment = accountRegisterFormFragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.fragment.navigateToMemberRegister();
    }
}
