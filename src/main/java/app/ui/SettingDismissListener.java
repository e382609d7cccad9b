package app.ui;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import jp.ralnetro.android.valuewallet.activity.SettingActivity;

/**
 * refreshState always runs first. fromScreen 1 goes back to the calling screen. Other callers
 * return to main only when hosted in SettingActivity; any other host does nothing more.
 */
public final class SettingDismissListener implements DialogInterface.OnDismissListener {
    public final MemberRegisterFragment fragment;

    public SettingDismissListener(MemberRegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.fragment.refreshState();
        if (this.fragment.fromScreen == 1) {
            this.fragment.returnToCaller();
        } else {
            FragmentActivity activity = this.fragment.getActivity();
            if (activity instanceof SettingActivity) {
                SettingActivity settingActivity = (SettingActivity) activity;
                settingActivity.returnToMain();
            }
        }

    }
}
