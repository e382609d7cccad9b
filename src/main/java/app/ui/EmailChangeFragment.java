/*
 * Changes the account email address in two requests. Tapping the register button validates the
 * typed address and sends ACCOUNT_MAIL_CHANGE_REQUEST with it in userId. Result 19 shows a "mail
 * sent" dialog whose dismiss listener receives the returned authCode. When a result for request
 * code 102 comes back OK, the token extra is sent with the same typed address as
 * ACCOUNT_MAIL_CHANGE, and result 20 shows the completion dialog. Both requests go through the
 * same request manager, whose fields are set just before startRequests.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;

import app.api.response.MailChangeRequestResponse;
import app.http.HttpRequestManager;
import app.http.HttpRequestManager.RequestType;
import app.util.KeyboardUtils;
import app.log.Logger;
import app.util.CommonUtils;
import jp.co.kobebussan.android.gyomuca.R;

/**
 * メールアドレス変更画面
 */
public final class EmailChangeFragment extends SettingBaseFragment
		implements View.OnClickListener {

	// ---------------------- life cycle --------------------

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
			case 102:
				// A cancelled result or missing intent ends here without sending anything.
				if (resultCode == Activity.RESULT_OK && data != null) {
					View fragView = rootView;
					// The address is read from the view again, so without a root view no request
					// is made.
					if (fragView == null) {
						return;
					} // if
					
					// メールアドレス
					String emailAddress = ((EditText) fragView.findViewById(R.id.inputAdress))
							.getText().toString();
					
					// The token is null if the extra is absent; it is still sent as is.
					String token = data.getStringExtra("BUNDLE_KEY_SEND_AUTH_CODE_REQUEST_TOKEN");
					
					//-----------------------------------------------------
					// APIリクエスト
					//-----------------------------------------------------
					ArrayList<RequestType> params = new ArrayList<RequestType>();
					params.add(RequestType.ACCOUNT_MAIL_CHANGE);
					HttpRequestManager r = getRequestManager();
					// The typed address goes into userId and the returned token into the manager's
					// email field before the request starts.
					r.userId = emailAddress;
					r.email = token;
					
					// リクエスト処理
					boolean isSend = r.startRequests(params);
					// The progress dialog is shown only once the request has actually started, so
					// a refused start leaves no dialog to hide.
					if (isSend) {
						showProgress();
					} // if
					
				} // if
				
				break;
			default:
				break;
		} // switch
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		//---------------------------------------------
		// タイトル更新
		//---------------------------------------------
		Bundle args = this.args;
		if (args != null) {
			setTitleText(args.getString("BUNDLE_KEY_TITLE"));
		} // if
		
		setHomeAsUpIndicator(R.drawable.ic_ico_arrow_left);
		
		View fragView = inflater
				.inflate(R.layout.fragment_setting_account_email, container, false);
		if (fragView != null) {
			View button = fragView.findViewById(R.id.register_button);
			setClickListener((Button) button, this);
		} // if
		
		return fragView;
	}
	
	//-------------- ApiRequestEventListener --------------
	
	// API結果受取処理
	@Override
	public void onApiResult(int requestCode, HttpRequestManager r) {
		switch (requestCode) {
			// Shows the generic server error text through the manager-aware dialog.
			case -14:
				showServerError(r);
				break;

			// With no mail change result on the manager, it logs and falls back to the -99 dialog;
			// otherwise the dialog is built from the manager's state.
			case -11: {
				HttpRequestManager manager = getRequestManager();
				if (manager.mailChangeResult == null) {
					Logger.error("JsonAccountEmailChangeRequestEntity null");
					showErrorDialog(-99);
				} else {
					showErrorDialog(manager, getResString(R.string.http_error_other), null);
				} // if
			}
			break;

			case 100:
				// キャンセル
				r.cancelRequests();
				hideProgress();
				break;

			case 19: {
				// The authCode from this response is passed to the dismiss listener of the "mail
				// sent" dialog.
				MailChangeRequestResponse json = getRequestManager().mailChangeResult;
				if (json == null) {
					Logger.error("JsonAccountEmailChangeRequestEntity null");
					showErrorDialog(-99);
				} else {
					String authCode = json.authCode;
					// 送信完了ダイアログ表示
					showMessageDialog(R.string.mail_address_change_mail_send_complete_dialog_title,
							R.string.mail_address_change_mail_send_complete_dialog_message,
							new MailAddressChangeDismissListener(this, authCode));
				} // if
			}
			break;

			case 20:
				showMessageDialog(R.string.account_setting_email_change_complete,
						new EmailChangeCompleteListener(this));
				break;

			// Any other code hides progress first; -99 uses the manager-based dialog with the
			// generic text, and every other code gets the dialog for that code.
			default:
				hideProgress();
				if (requestCode == -99) {
					showErrorDialog(r, getResString(R.string.http_error_other), null);
				} else {
					showErrorDialog(requestCode);
				} // if
				break;
		} // switch
		
	} // onApiResult

	private void showServerError(HttpRequestManager r) {
		showErrorDialog(r, getResString(R.string.http_error_other), null);
	}
	
	//-------------- その他 --------------

	@Override
	public void onContentPause() {
		// Hides the soft keyboard when the screen is paused so it does not stay open over the next
		// screen.
		KeyboardUtils.hideKeyboard(requireContext(), rootView);
	}
	
	// ---------------------- View.OnClickListener --------------------
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.register_button: {
				EditText emailView = rootView.findViewById(R.id.inputAdress);
				String inputEmailStr = emailView.getText().toString();
				// チェック
				if (CommonUtils.isValidEmail(inputEmailStr)) {
					ArrayList<RequestType> params = new ArrayList<RequestType>();
					params.add(RequestType.ACCOUNT_MAIL_CHANGE_REQUEST);
					HttpRequestManager r = getRequestManager();
					// 進行ダイアログ表示
					showProgress();
					// データ保存
					r.userId = inputEmailStr;
					// API実行を通知
					boolean isSend = r.startRequests(params);
					// Progress was shown before starting here, so a refused start has to hide it
					// again.
					if (!isSend) {
						hideProgress();
						Logger.error("HttpRequest.exec false");
					} // if
					
				} else {
					showMessageDialog(R.string.error_incorrect_email, null);
				} // if
			}
			break;
			
			default:
				break;
		} // switch
	} // onClick
	
} // EmailChangeFragment
