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

	/** account address */
	public final String loginId;

	/** password */
	public final String loginPassword;

	/**
	 * コンストラクタ
	 *
	 * @param parentFragment parent fragment
	 * @param email          email
	 * @param password       password
	 */
	public PasswordResetDismissListener(PasswordResetRequestFragment parentFragment, final String email, final String password) {

		this.parentFragment = parentFragment;
		this.loginId = email;
		this.loginPassword = password;
	}

	@Override
	public final void onDismiss(final DialogInterface dialog) {

		// Closing the dialog in any way opens the password-reset auth-code screen with the stored
		// login id and password.
		Intent intent = SecurityActivity.createSendAuthCodeIntent(parentFragment.getContext(), SendAuthCodeFragment.RequestType.PASSWORD_RESET, loginId, loginPassword);
		// Request code 101 identifies this result in the fragment's onActivityResult.
		parentFragment.startActivityForResult(intent, 101);
	}
}
