/*
 * Returns the user to MainActivity when a dialog closes. SendAuthCodeFragment attaches it to the
 * dialog it shows after repeated code mismatches.
 */
package app.ui;

import android.content.DialogInterface;

public final class ResendDismissListener implements DialogInterface.OnDismissListener {

    public final SendAuthCodeFragment fragment;

    public ResendDismissListener(SendAuthCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        fragment.goToMainActivity();
    }
}
