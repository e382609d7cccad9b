/*
 * Logs the user out once a dialog closes. If logged in, it removes the access token, member number
 * and user authority preferences. It then starts the login screen in a cleared task and finishes
 * the activity hosting the password reset fragment.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import jp.ralnetro.android.valuewallet.activity.LoginActivity;
import app.garlevik.PreferenceStore;

/**
 * ダイアログ終了時にログイン情報を削除し、ログイン画面へ遷移する
 */
public final class LogoutDismissListener implements DialogInterface.OnDismissListener {

    public final PasswordResetFragment fragment;

    public LogoutDismissListener(final PasswordResetFragment f) {
        fragment = f;
    }

    // OnDismissListener ========================================================================

    @Override
    public void onDismiss(DialogInterface dialog) {
        final PreferenceStore preferenceStore = fragment.getPreferences();
        // When not logged in, nothing is removed, but the move to the login screen below still
        // happens.
        if (preferenceStore.isLoggedIn()) {
            SharedPreferences.Editor editor = preferenceStore.editPrefs();
            editor.remove("key_pref_access_token");
            preferenceStore.commitEditor(editor);

            editor = preferenceStore.editPrefs();
            editor.remove("key_pref_member_number");
            preferenceStore.commitEditor(editor);

            editor = preferenceStore.editPrefs();
            editor.remove("key_pref_user_authority");
            preferenceStore.commitEditor(editor);
        }

        final Intent intent = new Intent(fragment.requireContext(), LoginActivity.class);
        // Clearing the task means Back from the login screen cannot reach screens that relied on
        // the removed credentials.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        fragment.startActivity(intent);
        fragment.getActivity().finish();
    }
}
