/*
 * On any dialog button, opens MainActivity in a cleared task through the owner fragment. Only the
 * positive button adds BUNDLE_KEY_IS_START_PHONE_TO_SUPPORT set to true.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import jp.ralnetro.android.valuewallet.activity.MainActivity;

/**
 * メイン画面へ遷移させるときに利用するリスナ
 */
public final class MainActivityDialogListener implements DialogInterface.OnClickListener {
    /**
     * ダイアログのもつフラグメント
     */
    public final BaseFragment ownerFragment;

    /**
     * メイン画面へ遷移させるときに利用するリスナのコンストラクタ
     * @param f 利用するフラグメント
     */
    public MainActivityDialogListener(BaseFragment f) {
        ownerFragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(ownerFragment.requireContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Negative and neutral buttons still start MainActivity, just without the extra.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            intent.putExtra("BUNDLE_KEY_IS_START_PHONE_TO_SUPPORT", true);
        }
        ownerFragment.startActivity(intent);
    }
}
