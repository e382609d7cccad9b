package app.ui;

import android.content.DialogInterface;

/**
 * Dismiss listener for dialogs shown by ShopDetailFragment.
 */
public final class DialogDismissListener2 implements DialogInterface.OnDismissListener {
    public final ShopDetailFragment fragment;

    public DialogDismissListener2(ShopDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        fragment.errorShown = false;
    }
}
