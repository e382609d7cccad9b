/*
 * Refreshes the member info fragment's screen each time the dialog it listens to is dismissed,
 * whatever caused the dismissal.
 */
package app.ui;

import android.content.DialogInterface;

public final class DialogDismissRefresher implements DialogInterface.OnDismissListener {
    public final MemberInfoFragment fragment;

    public DialogDismissRefresher(MemberInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.fragment.refreshScreen();
    }
}
