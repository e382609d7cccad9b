/*
 * When the logout-complete dialog is dismissed, starts MainActivity from the fragment with
 * NEW_TASK, CLEAR_TOP and CLEAR_TASK. The existing task is cleared and the main screen starts
 * fresh.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import jp.ralnetro.android.valuewallet.activity.MainActivity;

public final class RestartMainListener implements DialogInterface.OnDismissListener {
    public final LogoutFragment fragment;

    public RestartMainListener(LogoutFragment logoutFragment) {
        this.fragment = logoutFragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Intent intent = new Intent(this.fragment.requireContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.fragment.startActivity(intent);
    }
}
