/*
 * Dialog click handler for the first account-leave prompt. A positive tap opens a second
 * confirmation dialog on the owning SettingFragment, and AccountLeaveConfirmListener receives its
 * answer; any other button does nothing.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.Objects;

import jp.co.kobebussan.android.gyomuca.R;

public final class AccountLeaveClickListener implements DialogInterface.OnClickListener {
  public final SettingFragment owner;

  public AccountLeaveClickListener(SettingFragment settingFragment) {
    this.owner = settingFragment;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    // Throws NullPointerException if the listener was built without a fragment, before the button
    // is checked.
    Objects.requireNonNull(this.owner);
    // positive button: ask once more before leaving
    if (i == DialogInterface.BUTTON_POSITIVE) {
      this.owner.showConfirmDialog(
              R.string.setting_account_leave_confirm_message,
              new AccountLeaveConfirmListener(this.owner));
    }
  }
}
