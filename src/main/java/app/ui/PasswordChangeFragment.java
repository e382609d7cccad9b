/*
 * Changes the account password in two server steps. onClick checks the current password, the new
 * one and its confirmation. It then stores the current password on the shared HttpRequestManager
 * and starts a re-authentication request. When onApiResult gets type 21 it reads the new password
 * from its field and starts the change request. Type 22 shows a completion dialog with a
 * PasswordChangeCompleteListener.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.util.CommonUtils;
import app.http.HttpRequestManager;
import app.http.HttpRequestManager.RequestType;
import app.util.KeyboardUtils;
import app.log.Logger;
import app.api.response.ErrorInfo;

import java.util.ArrayList;

import jp.co.kobebussan.android.gyomuca.R;

/**
 * ログイン情報の設定をします．
 *
 */
public final class PasswordChangeFragment extends SettingBaseFragment
		implements View.OnClickListener {
	/**
	 * 入力エラーが発生したことを画面表示します．
	 */
	public final void showPasswordError() {
		showMessageDialog(R.string.error_incorrect_password, null);
	}

	/**
	 * 完了ダイアログを閉じたら前の画面へ戻ります．
	 */
	public final void onDialogDismissed() {
		goBack();
	}


	/**
	 * onCreateView() です．
	 */
	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final Bundle bundle = getArguments();
		if (bundle != null) {
			// アクティビティのアプリケーションタイトルを更新します．
			setTitleText(bundle.getString("BUNDLE_KEY_TITLE"));
		}

		// アクションバーを更新します．
		setHomeAsUpIndicator(R.drawable.ic_ico_arrow_left);

		final View v = inflater.inflate(
				R.layout.fragment_setting_account_password,
				container, false);
		if (v == null) {
			return null;
		}

		final Button button = v.findViewById(R.id.register_button);
		setClickListener(button, this);

		return v;
	}


	@Override
	public final void onApiResult(final int type, final HttpRequestManager manager) {
		switch (type) {
		case 100:
			return;
		case 21:
			// The new password is read from the field again here, not saved at click time. The
			// request uses whatever the field holds when re-authentication succeeds.
			final String newPassword =
					((EditText)getView().findViewById(
							R.id.inputNewPassword)).getText().toString();
			final ArrayList<RequestType> requestTypes =
					new ArrayList<>();
			requestTypes.add(RequestType.ACCOUNT_PASSWORD_CHANGE);

			final HttpRequestManager m = getRequestManager();
			// プログレスパネルを表示します．
			showProgress();
			// This replaces the current password that onClick put in m.password.
			m.password = newPassword;

			if (m.startRequests(requestTypes)) {
			} else {
				// HTTP リクエストの起動に失敗しました．
				hideProgress();
				Logger.log("HttpRequest.exec false");
			}
			// Returning here skips the cancelRequests below, so the change request just started
			// keeps running.
			return;
		case 22:
			showMessageDialog(R.string.account_setting_password_change_complete, 
					new PasswordChangeCompleteListener(this));
			// Breaks to the shared cleanup below, which cancels requests and hides progress.
			break;
		default:
			hideProgress();
			final ErrorInfo errEntity 
					= manager.getErrorResponse();
			if (errEntity == null) {
				Logger.log("JsonErrorEntity null");
				showErrorDialog(type);
			} else {
				switch (errEntity.code) {
				// Error code 7 shows the server-supplied label instead of the generic error
				// dialog.
				case 7:
					showMessageDialog(errEntity.label, null);
					break;
				default:
					showErrorDialog(type);
					break;
				}
			}
		}
		
		// Reached after the completion dialog or an error. Type 100 and the re-auth step return
		// earlier and skip this.
		manager.cancelRequests();
		hideProgress();
	}

	/**
	 * onPause() です．
	 */
	@Override
	public final void onPause() {
		super.onPause();
		// Hides the soft keyboard when the screen is paused, since one of the password fields may
		// have focus.
		KeyboardUtils.hideKeyboard(requireContext(), getView());
	}


	@Override
	public final void onClick(final View v) {
		switch (v.getId()) {
		case R.id.register_button:
			// 現在のログインパスワード
			final String currentpassword = ((EditText)getView().findViewById(
					R.id.inputPassword)).getText().toString();
			// ログインパスワード入力エラーチェック
			if (!CommonUtils.isValidPassword(currentpassword)) {
				showPasswordError();
				return;
			}

			// 新しいログインパスワード
			final String newPassword = ((EditText)getView().findViewById(
					R.id.inputNewPassword)).getText().toString();
			// 新しいパスワードのエラーチェックを行う
			if (!CommonUtils.isValidPassword(newPassword)) {
				showPasswordError();
				return;
			}
			// 認証用パスワードの入力が一致しているかチェック
			final String confimPass = ((EditText)getView().findViewById(
					R.id.inputCheckNewPassword)).getText().toString();
			// compareTo returns 0 only for identical strings, so any difference, including letter
			// case, is rejected.
			if (newPassword.compareTo(confimPass) != 0) {
				showPasswordError();
				return;
			}

			final ArrayList<RequestType> requestTypes =
					new ArrayList<>();
			requestTypes.add(RequestType.ACCOUNT_RE_AUTH);

			final HttpRequestManager m = getRequestManager();
			// プログレスパネルを表示します．
			showProgress();
			m.password = currentpassword;

			if (m.startRequests(requestTypes)) {
			} else {
				// HTTP リクエストの起動に失敗しました．
				hideProgress();
				Logger.log("HttpRequest.exec false");
			}
			break;
		}
	}
}
