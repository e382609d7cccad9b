/*
 * Dismiss listener that sends the owning EmailChangeLinkFragment to its main screen whenever the
 * completion dialog closes, however it was closed.
 */
package app.ui;

import android.content.DialogInterface;

public final class EmailChangeLinkCompleteListener implements DialogInterface.OnDismissListener {
  public final EmailChangeLinkFragment owner;

  public EmailChangeLinkCompleteListener(EmailChangeLinkFragment emailChangeLinkFragment) {
    this.owner = emailChangeLinkFragment;
  }

  @Override
  public final void onDismiss(DialogInterface dialogInterface) {
    this.owner.navigateToMain();
  }
}
