/*
 * Lets a logged-in user merge another membership card into their account. Ticking the terms
 * checkbox unlocks the commit button. The user then enters a card number and PIN, and the commit
 * click sends a CARD_MERGE request through the shared HttpRequestManager. Results come back in
 * onApiResult by request id: success broadcasts a local card-info removal and shows a
 * confirmation, and failures show either the server's message or a generic error. Users who are
 * not logged in get the disabled-function layout instead, with no listeners attached.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import app.api.response.CardMergeResponse;
import app.api.response.ErrorInfo;
import app.http.HttpRequestManager;
import app.garlevik.PreferenceStore;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.SettingActivity;
import app.log.Logger;

/**
 * 設定-会員証統合 画面
 */
public final class CardMergeFragment extends SettingBaseFragment
			implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	@Override
	public final View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		setHomeAsUpIndicator(R.drawable.ic_ico_arrow_left);

		// Title
		if (args != null) {
			setTitleText(args.getString(
					"BUNDLE_KEY_TITLE"));
		}

		View view = null;
		// Only the logged-in branch wires the click and checkbox listeners, so onClick and
		// onCheckedChanged can fire only on the merge layout.
		if (PreferenceStore.getInstance(getHostContext()).isLoggedIn()) {
			view = inflater.inflate(R.layout.fragment_setting_card_merge, container, false);

			setClickListener((TextView)view.findViewById(R.id.agreementTerms), this);
			setClickListener((Button)view.findViewById(R.id.commit_button), this);

			// checkbox(同意する)
			CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkboxTerms);
			// The checkbox is reset to unchecked and the commit button is disabled on every view
			// creation, so both start in step; onCheckedChanged keeps them in step afterwards.
			checkBox.setChecked(false);
			checkBox.setOnCheckedChangeListener(this);
			((Button)view.findViewById(R.id.commit_button)).setEnabled(false);
		}  else {
			//--- サポート対象外
			view = inflater.inflate(R.layout.fragment_disabled_function, container, false);
		}
		return view;
	}

	@Override
	public final void onApiResult(int requestId, HttpRequestManager requestManager) {
		switch (requestId) {
			// For id 100 the outstanding requests are cancelled and the progress indicator is
			// hidden, with no dialog.
			case 100:
				requestManager.cancelRequests();
				hideProgress();
				break;

			// For id -13 the error body is read from the request manager's cardMergeError. Codes 4
			// and 14 to 17 show the server-supplied label, and any other code falls back to the
			// generic error dialog -99.
			case -13: {
				final CardMergeResponse entity = getRequestManager().cardMergeError;
				if (entity == null) {
					Logger.error("JsonCardMergeEntity null");
					showErrorDialog(-99);
					return;
				}

				final ErrorInfo errorInfo = entity.error;
				switch (errorInfo.code) {
					case 4:
					case 14:
					case 15:
					case 16:
					case 17: {
						showMessageDialog(errorInfo.label, null);
						break;
					}

					default:
						showErrorDialog(-99);
						break;
				}
				break;
			}

			case 32: {
				// 会員証統合
				final Intent intent = new Intent();
				// The local broadcast carries no extras, so receivers can react to the action
				// alone.
				intent.setAction(
						"MainActivityREMOVE_CARD_INFO_ENTITY");
				final LocalBroadcastManager helper = LocalBroadcastManager.getInstance(getHostContext());
				helper.sendBroadcast(intent);

				// 会員証統合成功
				showMessageDialog(
					R.string.setting_card_merge_success_dialog_message,
					null);
				break;
			}
				
			// Any other id is passed straight to showErrorDialog as the error code.
			default:
				showErrorDialog(requestId);
				break;
		}
	}

	@Override
	public final void onCheckedChanged(CompoundButton btn, boolean b) {
		// 同意（チェックボックスの付け外しで発生）
		int id = btn.getId();
		if (id == R.id.checkboxTerms) {
			View view = rootView;
			Button button = (Button) view.findViewById(R.id.commit_button);
			// The button's enabled state mirrors the checkbox: ticking enables commit and
			// unticking disables it again.
			button.setEnabled(b);
		}
	}

	@Override
	public final void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.commit_button) {
			//--- 確定
			final View view = rootView;
			if (view != null) {
				// カード番号
				final EditText cardNo = (EditText) view.findViewById(R.id.inputCardNo);
				final String strCardNo = cardNo.getText().toString();
				final int cardNoLengthAry = strCardNo.length();
				// Only lengths are checked, not content. A 15-character card number or a
				// 5-character PIN stops here with the same combined error message, and no request
				// is sent.
				if (cardNoLengthAry != 16) {
					showMessageDialog(
						R.string.error_incorrect_card_no_pin_code,
						null);
					return;
				}

				// PIN
				final EditText pinCode = (EditText) view.findViewById(R.id.inputPinCode);
				final String strPinCode = pinCode.getText().toString();
				final int pinLengthAry = strPinCode.length();
				if (pinLengthAry != 6) {
					showMessageDialog(
							R.string.error_incorrect_card_no_pin_code,
							null);
					return;
				}

				//--- 会員証統合処理リクエスト
				final ArrayList<HttpRequestManager.RequestType> types = new ArrayList<HttpRequestManager.RequestType>();
				types.add(HttpRequestManager.RequestType.CARD_MERGE);
				final HttpRequestManager requestManager = getRequestManager();
				// Progress is shown before the request starts and hidden again if startRequests
				// reports that nothing started, so the spinner is not left up.
				showProgress();
				// The card number travels in the manager's lastName field and the PIN in
				// firstName; both are set before startRequests is called.
				requestManager.lastName = strCardNo;
				requestManager.firstName = strPinCode;
				if (!requestManager.startRequests(types)) {
					hideProgress();
					Logger.error("HttpRequest.exec false");
				}
			}
		} else if (viewId == R.id.agreementTerms) {
			//--- 利用規約文言
			Intent intent = new Intent(getHostContext(), SettingActivity.class);
			// Opens SettingActivity directly on its AGREEMENT screen, flagged as not opened from
			// settings.
			intent.putExtra("BUNDLE_KEY_FROM_SETTING", false);
			intent.putExtra(
					"BUNDLE_KEY_START_SCREEN_TYPE",
					SettingActivity.SettingScreen.AGREEMENT);
			startActivity(intent);
		}
	}
}
