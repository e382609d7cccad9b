/*
 * Handles the second account-leave confirmation. A positive tap shows progress and starts one
 * ACCOUNT_LEAVE request through the fragment's request manager; if the request cannot start,
 * progress is hidden again.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Objects;

import app.http.HttpRequestManager;

public final class AccountLeaveConfirmListener implements DialogInterface.OnClickListener {
  public final SettingFragment owner;

  public AccountLeaveConfirmListener(SettingFragment settingFragment) {
    this.owner = settingFragment;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    Objects.requireNonNull(this.owner);
    // positive button
    if (i == DialogInterface.BUTTON_POSITIVE) {
      this.owner.showProgress();
      ArrayList<HttpRequestManager.RequestType> arrayList = new ArrayList<>();
      arrayList.add(HttpRequestManager.RequestType.ACCOUNT_LEAVE);
      // Progress was shown before the start, so a refused start must undo it here or the indicator
      // would stay on screen.
      if (!this.owner.getRequestManager().startRequests(arrayList)) {
        this.owner.hideProgress();
      }
    }
  }
}
