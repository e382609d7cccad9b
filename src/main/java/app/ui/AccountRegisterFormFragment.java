/*
 * Collects a password, its confirmation and, optionally, a card number and PIN for an account
 * whose email and auth code arrive as fragment arguments. It then chains the server calls that
 * follow. The register button sends an account-registration request. onApiResult stores the
 * returned member number and starts a login with the same email and password, then stores the
 * login token and authority and starts a device update. Checkbox and switch events gate the button
 * and the card inputs. The password typed at registration is kept in a field so the later login
 * step can reuse it.
 */
package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;

import app.api.response.BaseResponse;
import app.api.response.MemberCardResponse;
import app.api.response.ErrorInfo;
import app.api.response.LoginResponse;
import app.http.HttpRequestManager;
import app.garlevik.PreferenceStore;
import app.util.CommonUtils;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.SettingActivity;
import app.log.Logger;

/**
 * アカウント登録フラグメント
 */
public final class AccountRegisterFormFragment extends AuthBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Read from the arguments in onCreateView. If it or authCode is missing or empty, every
	 * control field below stays null, which is why the click handler null-checks each one before
	 * use.
	 */
	public String email = null; // extra data

	public String authCode = null; // extra data

	public EditText passwordInput = null;
	public EditText passwordConfirmInput = null;
	public SwitchCompat cardSwitch = null;
	public EditText cardNoInput = null;
	public EditText pinCodeInput = null;
	public LinearLayout cardInfoLayout = null;
	public Button registerButton = null;

	/**
	 * Set from the password input on every register tap, before validation. It is read again in
	 * onApiResult when the registration result starts the follow-up login.
	 */
	public String password = null;

	/**
	 * カード情報入力エリアの状態を切り替える
	 *
	 * @param isEnabled trueでON
	 */
	public final void setCardInputsEnabled(final boolean isEnabled) {

		// Does nothing until onCreateView has found all three views, so calls made earlier, or
		// after an early return, are ignored.
		if (cardInfoLayout != null && cardNoInput != null && pinCodeInput != null) {
			cardInfoLayout.setVisibility(isEnabled ? View.INVISIBLE : View.VISIBLE);
			cardNoInput.setEnabled(isEnabled);
			pinCodeInput.setEnabled(isEnabled);
		}

	}

	/**
	 * Fragment生成
	 */
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
	                         final Bundle savedInstanceState) {
		// レイアウトからView生成
		View rootView = inflater.inflate(R.layout.fragment_login_account_register, container, false);

		setFinishAffinityOnBack(true);

		setNavigationVisible(false);

		setTitleImageShown(false);

		setTitleRes(R.string.setting_account);

		// A null bundle, an empty auth code or an empty email each return the inflated layout
		// without setting any text or listener.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			// extra data
			email = (String) bundle.getSerializable("BUNDLE_KEY_EMAIL");
			authCode = (String) bundle.getSerializable("BUNDLE_KEY_AUTH_CODE");
			if (authCode == null || authCode.isEmpty()) {
				return rootView;
			}
		} else {
			return rootView;
		}

		if (email == null || email.isEmpty()) {
			return rootView;
		}

		if (rootView == null) {
			return rootView;
		}

		// メールアドレス表示
		TextView accountAddressInput = rootView.findViewById(R.id.inputAdress);
		accountAddressInput.setText(email);

		// 入力コントロールセットアップ
		passwordInput = rootView.findViewById(R.id.inputPassword);
		passwordConfirmInput = rootView.findViewById(R.id.inputPasswordCheck);

		cardSwitch = rootView.findViewById(R.id.switchSetting);
		// The switch starts off, so the card number and PIN are sent as empty strings unless the
		// user turns it on. The call below disables both inputs to match.
		cardSwitch.setChecked(false);
		cardSwitch.setOnCheckedChangeListener(this);

		cardNoInput = rootView.findViewById(R.id.inputCardNo);
		pinCodeInput = rootView.findViewById(R.id.inputPinCode);

		cardInfoLayout = rootView.findViewById(R.id.llInputCardInfo);
		setCardInputsEnabled((false));

		// リンクをセット
		setClickListener((TextView) rootView.findViewById(R.id.agreementTerms), this);
		setClickListener((TextView) rootView.findViewById(R.id.agreementPrivacy), this);

		// 登録ボタンセットアップ(チェックボックスどちらもチェックされるまでボタンを押せない)
		registerButton = rootView.findViewById(R.id.register_button);
		if (registerButton != null)
			registerButton.setEnabled(false);

		setClickListener(registerButton, this);

		// チェックボックスセットアップ
		CheckBox policyCheckBox = rootView.findViewById(R.id.checkboxTerms);
		policyCheckBox.setChecked(false);
		policyCheckBox.setOnCheckedChangeListener(this);

		CheckBox privacyCheckBox = rootView.findViewById(R.id.checkboxPrivacy);
		privacyCheckBox.setChecked(false);
		privacyCheckBox.setOnCheckedChangeListener(this);

		return rootView;
	}

	/**
	 * onApiResponse
	 *
	 * @param code HttpError code
	 * @param requestManager ManagedHttpRequest
	 */
	@Override
	public final void onApiResult(final int code, final HttpRequestManager requestManager) {

		// Codes 17 and 18 succeed by starting the next request and returning early, which leaves
		// the progress indicator showing. Every branch that breaks out of the switch cancels
		// outstanding requests and hides progress instead, while code 100 returns without doing
		// either.
		switch (code) {
		// authentication
		case 17: {
			// password setting
			LoginResponse entity = getRequestManager().loginResult;

			// validation
			if (entity == null) {
				Logger.error("JsonLoginEntity null");
				showErrorDialog(-99);
			} else {

				// The token and authority are saved before the device update is queued. If
				// startRequests refuses, only the progress is hidden and the error logged; the
				// saved token stays.
				String token = entity.token;

				// write token to Shared Preference
				PreferenceStore pref = getPreferences();
				SharedPreferences.Editor editor = pref.editPrefs();
				editor.putString("key_pref_access_token", token);
				pref.commitEditor(editor);

				saveUserAuthority(entity.authority) ;

				// デバイス登録開始

				// prepare attributes
				ArrayList<HttpRequestManager.RequestType> requestMap;
				requestMap = new ArrayList<HttpRequestManager.RequestType>();
				requestMap.add(HttpRequestManager.RequestType.DEVICE_UPDATE);

				// exec
				HttpRequestManager httpManager = getRequestManager();
				showProgress();
				httpManager.devicePreparer = new RegisterFormDeviceUpdatePreparer(this);
				if (!httpManager.startRequests(requestMap)) {
					hideProgress();
					Logger.error("HttpRequest.exec false");
				}
				return;
			}
		}
		break;

		// account registration
		case 18: {

			// Saves the member number, then starts a LOGIN request using the argument email and
			// the password captured when the register button was tapped. The code-17 branch reads
			// loginResult.
			MemberCardResponse entity = getRequestManager().registerResult;
			if (entity == null) {
				Logger.error("JsonAccountRegisterEntity null");
				showErrorDialog(-99);
				break;
			} else {
				String memberId = entity.memberNumber;

				// 会員番号をShared Preferenceに保存
				PreferenceStore pref = getPreferences();
				SharedPreferences.Editor editor = pref.editPrefs();
				editor.putString("key_pref_member_number", memberId);
				pref.commitEditor(editor);

				// ログイン
				String accountAddress = email;

				// prepare attributes
				ArrayList<HttpRequestManager.RequestType> requestMap;
				requestMap = new ArrayList<HttpRequestManager.RequestType>();
				requestMap.add(HttpRequestManager.RequestType.LOGIN);

				// exec
				HttpRequestManager httpManager = getRequestManager();
				showProgress();
				httpManager.userId = accountAddress;
				httpManager.password = password;
				httpManager.pushEnabled = true;
				if (!httpManager.startRequests(requestMap)) {
					hideProgress();
					Logger.error("HttpRequest.exec false");
				}
			}
		}
		return;

		// Registration failure: error codes 4, 5, 6 and 14 show the server's label, and any other
		// code, or a null response, shows dialog -99. For example, error.code 5 shows error.label,
		// while error.code 7 shows -99.
		case -9: {
			BaseResponse entity = getRequestManager().registerResult;

			if (entity == null) {
				Logger.error("JsonAccountRegisterEntity null");
				showErrorDialog(-99);
			} else {
				ErrorInfo error = entity.error;
				if (error.code == 4 || error.code == 5 ||
						error.code == 6 || error.code == 14) {
					showErrorDialog(error.label, null);
				} else {
					showErrorDialog(-99);
				}
			}
		}
		break;

		// Login failure: only error code 7 shows the server's label; every other code falls back
		// to dialog -99.
		case -7: {
			LoginResponse entity = getRequestManager().loginResult;

			if (entity.error.code == 7) {

				showErrorDialog(entity.error.label, null);
			} else {
				showErrorDialog(-99);
			}
		}
		break;

		case -4:
			// 通知設定失敗時
			showErrorDialog(R.string.notification_setting_error_dialog_message, new MemberRegisterDismissListener(this));
			break;

		// Clears the push-setting-required flag before moving to member registration. The branch
		// then breaks, so requests are cancelled and progress hidden.
		case 14: {
			PreferenceStore pref = PreferenceStore.getInstance(requireContext());
			pref.setPushSettingRequired(false);
			navigateToMemberRegister();
		}
		break;

		case 100:
			return;

		default: {
			// 共通エラー
			showErrorDialog(code);
			break;
		}
		}

		// Runs only for branches that break. It drops whatever requests remain on the manager,
		// then hides the progress indicator.
		requestManager.cancelRequests();

		// loading...
		hideProgress();
	}

	/**
	 * onCheckedChanged
	 */
	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

		// Both checkboxes are read back from the view because the event reports only the box that
		// changed. The button is enabled only when both are checked.
		switch (buttonView.getId()) {
		case R.id.checkboxPrivacy:
		case R.id.checkboxTerms: {
			// button enabling
			boolean policyChecked = ((CheckBox) rootView.findViewById(R.id.checkboxTerms)).isChecked();
			boolean privacyChecked = ((CheckBox) rootView.findViewById(R.id.checkboxPrivacy)).isChecked();
			boolean enabled = policyChecked && privacyChecked;

			if (registerButton != null)
				registerButton.setEnabled(enabled);
		}
		break;
		case R.id.switchSetting:

			setCardInputsEnabled(isChecked);
			break;
		}
	}


	@Override
	public final void onClick(View v) {
		// Each agreement link opens the setting activity on its matching screen, with the
		// from-setting flag false.
		switch (v.getId()) {
			case R.id.agreementTerms:
				Intent intentPolicy = new Intent(requireContext(), SettingActivity.class);
				intentPolicy.putExtra("BUNDLE_KEY_FROM_SETTING",false);
				intentPolicy.putExtra("BUNDLE_KEY_START_SCREEN_TYPE", SettingActivity.SettingScreen.AGREEMENT);
				startActivity(intentPolicy);
				break;
			case R.id.agreementPrivacy:
				Intent intentPrivacy = new Intent(requireContext(), SettingActivity.class);
				intentPrivacy.putExtra("BUNDLE_KEY_FROM_SETTING",false);
				intentPrivacy.putExtra("BUNDLE_KEY_START_SCREEN_TYPE", SettingActivity.SettingScreen.PRIVACY_POLICY);
				startActivity(intentPrivacy);
				break;
			case R.id.register_button: {
				// Each step either stops silently on a missing view or shows a dialog on bad
				// input. A request is sent only after a valid password, a valid confirmation,
				// equal strings and, if the switch is on, the card checks.
				if (passwordInput == null) {
					break;
				}
				password = passwordInput.getText().toString();

				if (!CommonUtils.isValidPassword(password)) {
					showIncorrectPasswordError();
					break;
				}
				if (passwordConfirmInput == null) {
					break;
				}

				// パスワード
				String passwordConfirm = passwordConfirmInput.getText().toString();

				if (!CommonUtils.isValidPassword(passwordConfirm)) {
					showIncorrectPasswordError();
					break;
				}

				// 一致確認
				if (password.compareTo(passwordConfirm) != 0) {
					showIncorrectPasswordError();
					break;
				}

				if (cardSwitch == null) {
					break;
				}

				String cardNo = "";
				String pinCode = "";

				// With the switch off, the card number and PIN are sent as empty strings.
				if (cardSwitch.isChecked()) {

					if (cardNoInput == null) {
						break;
					}
					cardNo = cardNoInput.getText().toString();

					// The card number must be exactly 16 characters and the PIN
					// exactly 6; any other length shows the same dialog.
					if (cardNo.length() != 16) {
						// A 15-character card number, for example, shows this dialog before the
						// PIN is even read.
						showErrorDialog(R.string.error_incorrect_card_no_pin_code,null);
						break;
					}

					if (pinCodeInput == null) {
						break;
					}
					pinCode = pinCodeInput.getText().toString();

					if (pinCode.length() != 6) {
						showErrorDialog(R.string.error_incorrect_card_no_pin_code,null);
						break;
					}
				}

				// prepare attributes
				ArrayList<HttpRequestManager.RequestType> requestMap;
				requestMap = new ArrayList<HttpRequestManager.RequestType>();
				requestMap.add(HttpRequestManager.RequestType.ACCOUNT_REGISTER);

				// exec
				HttpRequestManager httpManager = getRequestManager();
				showProgress();
				// The request carries the email as userId and the auth code in zipCode. The card
				// number and PIN go in lastName and firstName, and both are empty strings when the
				// switch is off.
				httpManager.userId = email;
				httpManager.password = password;
				httpManager.zipCode = authCode;
				httpManager.email = "keyword";
				httpManager.lastName = cardNo;
				httpManager.firstName = pinCode;
				// If the manager refuses to start, only the progress is hidden and the error
				// logged, so the user can tap again.
				if (!httpManager.startRequests(requestMap)) {
					hideProgress();
					Logger.error("HttpRequest.exec false");
				}

				break;
			}
			default:
				break;
		}

	}

	/**
	 * onDestroy
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
	}
}
