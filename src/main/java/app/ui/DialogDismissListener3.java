package app.ui;

import android.content.DialogInterface;

/**
 * Dismissal in any way, not only by a button, returns the owner to its main screen.
 */
public final class DialogDismissListener3 implements DialogInterface.OnDismissListener {
  public final EmailChangeFragment2 owner;

  public DialogDismissListener3(EmailChangeFragment2 emailChangeFragment2) {
    this.owner = emailChangeFragment2;
  }

  @Override
  public final void onDismiss(DialogInterface dialogInterface) {
    this.owner.navigateToMain();
  }
}
