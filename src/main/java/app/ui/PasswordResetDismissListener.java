package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import jp.ralnetro.android.valuewallet.activity.SecurityActivity;

/**
 * ダイアログ閉じる時のパスワードリセット
 */
public final class PasswordResetDismissListener implements DialogInterface.OnDismissListener {

	/** parent fragment */
	public final PasswordResetRequestFragment parentFragment;

	/** auth code of the reset request */
	public final String authCode;

	/** account address */
	public final String email;

	/**
	 * コンストラクタ
	 *
	 * @param parentFragment parent fragment
	 * @param authCode       auth code
	 * @param email          email
	 */
	public PasswordResetDismissListener(PasswordResetRequestFragment parentFragment, final String authCode, final String email) {

		this.parentFragment = parentFragment;
		this.authCode = authCode;
		this.email = email;
	}

	@Override
	public final void onDismiss(final DialogInterface dialog) {

		// Closing the dialog in any way opens the password-reset auth-code screen with the stored
		// auth code and email.
		Intent intent = SecurityActivity.createSendAuthCodeIntent(parentFragment.getContext(), SendAuthCodeFragment.RequestType.PASSWORD_RESET, authCode, email);
		// Request code 101 identifies this result in the fragment's onActivityResult.
		parentFragment.startActivityForResult(intent, 101);
	}
}
