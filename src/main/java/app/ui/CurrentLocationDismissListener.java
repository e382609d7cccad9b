/*
 * Moves the owning shop location fragment's map to the current location, passing true, whenever
 * the attached dialog is dismissed.
 */
package app.ui;

import android.content.DialogInterface;

public final class CurrentLocationDismissListener implements DialogInterface.OnDismissListener {
    public final ShopLocationFragment owner;

    public CurrentLocationDismissListener(ShopLocationFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.owner.moveToCurrentLocation(this.owner.googleMap, true);
    }
}
