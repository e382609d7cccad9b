package app.ui;

import android.content.DialogInterface;

/**
 * Dismissal in any way, not only by a button, returns the owner to its main screen.
 */
public final class DialogDismissListener3 implements DialogInterface.OnDismissListener {
  public final EmailChangeLinkFragment owner;

  public DialogDismissListener3(EmailChangeLinkFragment emailChangeFragment2) {
    this.owner = emailChangeFragment2;
  }

  @Override
  public final void onDismiss(DialogInterface dialogInterface) {
    this.owner.navigateToMain();
  }
}
