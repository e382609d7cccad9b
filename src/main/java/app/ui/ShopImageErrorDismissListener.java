/*
 * Resets the fragment's errorShown flag to false whenever a dialog this listener is attached to is
 * dismissed; that flag is the only state it changes.
 */
package app.ui;

import android.content.DialogInterface;

/**
 * Dismiss listener for dialogs shown by ShopDetailFragment.
 */
public final class ShopImageErrorDismissListener implements DialogInterface.OnDismissListener {
    public final ShopDetailFragment fragment;

    public ShopImageErrorDismissListener(ShopDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        fragment.errorShown = false;
    }
}
