/*
 * Forwards the dismissal of a dialog to the PasswordChangeFragment given at construction by
 * calling its onDialogDismissed.
 */
package app.ui;

import android.content.DialogInterface;

public final class PasswordChangeCompleteListener implements DialogInterface.OnDismissListener {
    public final PasswordChangeFragment owner;

    public PasswordChangeCompleteListener(PasswordChangeFragment passwordChangeFragment) {
        this.owner = passwordChangeFragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.owner.onDialogDismissed();
    }
}
