/*
 * Runs the member registration form. It fills the form from fragment arguments or saved state,
 * then fetches any missing reason list, shop list or guide text through HttpRequestManager when
 * resumed. Results come back to onApiResult, where an integer code selects which manager field is
 * read and which part of the form is redrawn. The register button checks the fields in a fixed
 * order, then sends a USER_UPDATE request. On success it works out which favorite shops were added
 * or removed. The public fields hold the state shared by the lifecycle methods, and
 * onSaveInstanceState and onCreateView keep that state across recreation.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import app.api.response.AddressResponse;
import app.api.response.ReasonListResponse;
import app.api.response.MemberInformationResponse;
import app.util.CommonUtils;
import app.http.HttpRequestManager;
import app.log.Logger;
import app.model.MemberAddress;
import app.model.MemberProfile;
import app.model.Place;
import app.model.ReasonRecord;
import app.garlevik.PreferenceStore;
import app.ui.list.ReasonCheckBoxAdapter;
import app.util.KeyboardUtils;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.SettingActivity;

/**
 * 会員登録画面
 */
public final class MemberRegisterFragment extends SettingBaseFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, CompoundButton.OnCheckedChangeListener, ReasonCheckBoxAdapter.CheckBoxListener {

	/** 遷移元画面 */
	public int fromScreen = 2;

	/** メンバーモデル */
	public MemberProfile memberEntity = null;

	/** 理由リスト */
	public ArrayList<ReasonRecord> reasonList = null;

	/** 選択中の理由 */
	public final ArrayList<Long> selectedReasons = new ArrayList<>();

	/** ショップリスト */
	public ArrayList<Place> shopList = null;

	/** 選択中のショップリスト */
	public ArrayList<Long> selectedShops = null;

	/** 選択済みのショップリスト */
	public ArrayList<Long> initialShops = null;

	/** ガイド */
	public String guide = null;

	/** 誕生日 */
	public String birthday = null;

	/** 都道府県 */
	public String prefecture = null;

	/** onCreateView()で呼び出されたか */
	public boolean isCreated = false;

	/** 生年月日ダイアログ */
	public DatePickerDialog birthdayDialog = null;

	/** スクロール位置 */
	public int scrollY = 0;

	/** 生年月日編集可能か */
	public boolean birthdayEditable = false;

	/** 理由選択リストアダプタ */
	public ReasonCheckBoxAdapter reasonAdapter = null;

	//---------------------------------------------------------
	// Android OS
	//---------------------------------------------------------

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_setting_member_register, container, false);

		setTitleText(getString(R.string.app_bar_title_member_register));

		// 引数を取得
		Bundle bundle = getArguments();
		// A missing key leaves fromScreen at 2. Only fromScreen 1 reads the guide and the two
		// lists from the arguments. Anything still null here is fetched later by onResume.
		if (bundle != null) {
			fromScreen = bundle.getInt("BUNDLE_KEY_MEMBER_REGISTER_FROM_SCREEN", 2);
			if (fromScreen == 1) {

				guide = bundle.getString("BUNDLE_KEY_MEMBER_REGISTER_GUIDE", null);
				// A missing key yields null, and onResume treats that null as "request it from the
				// server".
				reasonList = (ArrayList<ReasonRecord>) bundle.getSerializable("BUNDLE_KEY_MEMBER_REGISTER_REASON_LIST");
				shopList = (ArrayList<Place>) bundle.getSerializable("BUNDLE_KEY_MEMBER_REGISTER_SHOP_LIST");
			}
		}

		// 保存状態から復元
		if (savedInstanceState != null) {

			// Restored values are read after the arguments, so they win. A restored isCreated of
			// true also stops the prefill block below from overwriting what the user has typed
			// with the initial data.
			isCreated = savedInstanceState.getBoolean(BUNDLE_KEY_SAVE_IS_CREATED, false);
			birthday = savedInstanceState.getString(BUNDLE_KEY_SAVE_BIRTHDAY);
			prefecture = savedInstanceState.getString(BUNDLE_KEY_SAVE_PREFECTURE);
			birthdayEditable = savedInstanceState.getBoolean(BUNDLE_KEY_SAVE_IS_ENABLE_BIRTHDAY_EDIT, false);

			// selectedReasons is final and shared with the reason adapter's item building, so it
			// is cleared and refilled rather than replaced. Long ids are stored as strings and
			// converted back with toLongList.
			selectedReasons.clear();
			selectedReasons.addAll(CommonUtils.toLongList(savedInstanceState.getStringArrayList(BUNDLE_KEY_SAVE_SELECT_REASON)));
			selectedShops = CommonUtils.toLongList(savedInstanceState.getStringArrayList(BUNDLE_KEY_SAVE_SELECT_SHOP));
			initialShops = CommonUtils.toLongList(savedInstanceState.getStringArrayList(BUNDLE_KEY_SAVE_SELECT_SHOP_INIT));
		}

		// When fromScreen is 2, up and back handling are turned off while the screen is visible.
		// onResume turns them off again and onPause turns them back on. For this screen the
		// birthday is always editable, even after a restore.
		if (fromScreen == 2) {

			setHomeAsUpEnabled(false);
			setBackHandlingEnabled(false);

			// 設定画面からの遷移は生年月日を編集可能にする
			birthdayEditable = true;
		}
		else {

			// Other callers get a left-arrow up indicator instead.
			setHomeAsUpIndicator(R.drawable.ic_ico_arrow_left);
		}

		// ガイド文
		showGuide(view, guide);

		// 編集可否を表示
		TextView birthdayTv = view.findViewById(R.id.inputBirthday);
		// A restored birthday string is shown as is. The view is enabled or disabled from
		// birthdayEditable, which may be changed again by the prefill below.
		if (!TextUtils.isEmpty(birthday)) {
			birthdayTv.setText(birthday);
		}
		birthdayTv.setEnabled(birthdayEditable);

		// 性別
		ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item,
				getResources().getStringArray(R.array.gender));
		// Position 0 of each spinner counts as "not chosen". Prefill only applies values above 0,
		// and validation rejects index 0 for the living-together spinner.
		genderAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

		// アダプタを設定
		Spinner genderSpinner = view.findViewById(R.id.genderSpinner);
		genderSpinner.setAdapter(genderAdapter);

		// 同棲
		ArrayAdapter<String> livingAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item,
				getResources().getStringArray(R.array.living_together));
		livingAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

		// アダプタを設定
		Spinner livingSpinner = view.findViewById(R.id.livingTogetherSpinner);
		livingSpinner.setAdapter(livingAdapter);

		// Every click listener set here points at this fragment, so all taps are routed through
		// the id switch in onClick.
		setClickListener(view.findViewById(R.id.postcodeSearch), this);
		setClickListener(view.findViewById(R.id.inputBirthday), this);

		CheckBox checkBox = view.findViewById(R.id.checkbox);
		checkBox.setOnCheckedChangeListener(this);

		// 登録ボタン
		Button registerButton = view.findViewById(R.id.register);
		setClickListener(registerButton, this);
		// The register button starts out enabled only when the agreement checkbox is already
		// checked. onCheckedChanged keeps the two in step afterwards.
		registerButton.setEnabled(checkBox.isChecked());

		setClickListener(view.findViewById(R.id.privacyPolicy), this);

		// 理由リストを設定
		setupReasonList(view);

		// Prefill runs only on the first creation when fromScreen is 1. On later recreation the
		// views keep their restored state, and only the favorite shop text is rebuilt in the else
		// branch.
		if (fromScreen == 1 && !isCreated) {

			// 引数を取得
			MemberProfile entity = null;
			Bundle bundle2 = getArguments();
			if (bundle2 != null) {
				entity = (MemberProfile) bundle2.getSerializable("BUNDLE_KEY_MEMBER_REGISTER_INIT_DATA");
			}

			// Without initial data an error is logged and the form stays empty.
			if (entity == null) {

				Logger.error("entity is null");
			}
			else {

				// 氏名
				((EditText) view.findViewById(R.id.inputLastName)).setText(entity.lastName);
				((EditText) view.findViewById(R.id.inputFirstName)).setText(entity.firstName);
				((EditText) view.findViewById(R.id.inputLastNameKana)).setText(entity.lastNameKana);
				((EditText) view.findViewById(R.id.inputFirstNameKana)).setText(entity.firstNameKana);

				// 生年月日
				Long birthdayMillis = entity.birthday;
				// If a birthday is present, it is formatted as yyyy.MM.dd and locked against
				// editing. If it is missing, the field is opened for input. The flag is kept in
				// birthdayEditable so that it survives a save and restore.
				TextView tv = view.findViewById(R.id.inputBirthday);
				if (birthdayMillis != null) {
					birthday = CommonUtils.formatDate(birthdayMillis, "yyyy.MM.dd", null);
					tv.setText(birthday);
					birthdayEditable = false;
				}
				else {
					birthdayEditable = true;
				}
				tv.setEnabled(birthdayEditable);

				// 電話番号
				((TextView) view.findViewById(R.id.inputTel)).setText(entity.tel);

				// 性別
				if (entity.gender > 0) {

					// The stored gender value is used directly as the spinner position. A value of
					// 0 or below leaves the default first entry selected.
					genderSpinner.setSelection(entity.gender);
				}

				// 住所
				MemberAddress memberAddress = entity.address;
				if (memberAddress != null) {

					((EditText) view.findViewById(R.id.inputZip)).setText(memberAddress.zip);
					// The prefecture is also kept in a field so that it is saved with the state
					// and written again at the end of onCreateView.
					prefecture = memberAddress.prefecture;
					((TextView) view.findViewById(R.id.inputPrefecture)).setText(prefecture);
					((EditText) view.findViewById(R.id.inputCity)).setText(memberAddress.city);
					((EditText) view.findViewById(R.id.inputOther)).setText(memberAddress.other);
				}

				// 選択された理由
				ArrayList<Long> reasonIds = entity.reasonIds;
				// Only ids present in the current reasonList are kept. For example, ids [3, 8]
				// against a list holding only id 3 give [3]. A null reasonList keeps none, and a
				// duplicated id is added once for each time it appears.
				selectedReasons.clear();
				if (reasonIds != null) {
					for (long reasonId : reasonIds) {

						boolean isExist = false;
						if (reasonList != null) {
							for (ReasonRecord reason : reasonList) {

								if (reason != null && reason.id == reasonId) {
									isExist = true;
									break;
								}
							}
						}

						if (isExist) {
							selectedReasons.add(reasonId);
						}
					}
				}

				// 受け取る理由のリストを再選択状態に設定してリストを表示
				refreshReasonList(view);

				// 同棲
				if (entity.livingTogether > 0) {

					// The same rule as gender applies: only values above 0 move the spinner.
					livingSpinner.setSelection(entity.livingTogether);
				}

				// 使用目的
				RadioGroup rg = view.findViewById(R.id.purpose);
				// A purpose of 1 checks yourself and 2 checks other. Any other value leaves
				// nothing checked, which validation later rejects.
				switch (entity.purpose) {
					case 1:
						rg.check(R.id.purposeYourself);
						break;
					case 2:
						rg.check(R.id.purposeOther);
						break;
					default:
						rg.clearCheck();
						break;
				}

				// お気に入り店舗
				ArrayList<Long> shopIds = entity.favoriteShopIds;
				// The ids are copied into a new list, so later edits do not touch the entity's
				// list.
				selectedShops = new ArrayList<>();
				if (shopIds != null) {
					for (Long reviewId : shopIds) {

						selectedShops.add(reviewId);
					}
				}
				TextView favoriteShop = view.findViewById(R.id.favoriteShop);
				// Names are taken from shopList. While that list is still null the text is empty,
				// and it is filled in when the code 7 result arrives.
				favoriteShop.setText(favoriteShopText(shopList, selectedShops));

				// お気に入り店舗の初期値を保存する
				initialShops = new ArrayList<>(selectedShops);
			}
		}
		else {

			// お気に入り店舗
			showFavoriteShop(view);
		}

		// Set after the prefill decision, so a recreated view skips the prefill.
		isCreated = true;

		setClickListener(view.findViewById(R.id.favoriteShop), this);
		// This writes back a prefecture that came from a restore, the postcode lookup or the
		// prefill. The listener is attached either way.
		if (!TextUtils.isEmpty(prefecture)) {
			((TextView) view.findViewById(R.id.inputPrefecture)).setText(prefecture);
		}
		setClickListener(view.findViewById(R.id.inputPrefecture), this);

		return view;
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {

		// Each Long list is saved as a string list, mirroring the toLongList calls in
		// onCreateView.
		outState.putBoolean(BUNDLE_KEY_SAVE_IS_CREATED, isCreated);
		outState.putString(BUNDLE_KEY_SAVE_BIRTHDAY, birthday);
		outState.putString(BUNDLE_KEY_SAVE_PREFECTURE, prefecture);
		outState.putBoolean(BUNDLE_KEY_SAVE_IS_ENABLE_BIRTHDAY_EDIT, birthdayEditable);
		outState.putStringArrayList(BUNDLE_KEY_SAVE_SELECT_REASON, CommonUtils.toStringList(selectedReasons));
		outState.putStringArrayList(BUNDLE_KEY_SAVE_SELECT_SHOP, CommonUtils.toStringList(selectedShops));
		outState.putStringArrayList(BUNDLE_KEY_SAVE_SELECT_SHOP_INIT, CommonUtils.toStringList(initialShops));
	}

	@Override
	public final void onResume() {
		super.onResume();

		// The focus and scroll work is posted so that it runs after layout. ScrollRunnable brings
		// back the scrollY captured in onPause.
		View view = rootView;
		if (view != null) {

			TextView lastName = view.findViewById(R.id.lastNameLabel);
			lastName.post(new FocusLabelRunnable(lastName));

			// スクロール位置を設定
			NestedScrollView nestedScrollView = view.findViewById(R.id.scrollView);
			nestedScrollView.post(new ScrollRunnable(this, nestedScrollView));
		}

		// Only data still missing is requested. An empty but non-null guide string is not fetched
		// again. Each result arrives separately in onApiResult.
		ArrayList<HttpRequestManager.RequestType> requestTypes = new ArrayList<>();
		if (reasonList == null) {

			requestTypes.add(HttpRequestManager.RequestType.REASON_LIST);
		}
		if (shopList == null) {

			requestTypes.add(HttpRequestManager.RequestType.SHOP_LIST);
		}
		if (guide == null) {
			requestTypes.add(HttpRequestManager.RequestType.USER_INFO_GUIDE);
		}
		if (!requestTypes.isEmpty()) {

			HttpRequestManager requestManager = getRequestManager();
			showProgress();
			// A false return means nothing was started, so the progress indicator is hidden at
			// once.
			if (!requestManager.startRequests(requestTypes)) {

				hideProgress();
			}
		}

		// Up and back handling are turned off again each time this screen comes back, undoing the
		// onPause change.
		if (fromScreen == 2) {

			setHomeAsUpEnabled(false);
			setBackHandlingEnabled(false);
		}
	}

	@Override
	public final void onPause() {
		super.onPause();

		// The keyboard and progress are hidden, and the scroll offset is recorded so that onResume
		// can restore it.
		KeyboardUtils.hideKeyboard(requireContext(), rootView);
		hideProgress();

		View view = rootView;
		if (view != null) {

			NestedScrollView nestedScrollView = view.findViewById(R.id.scrollView);
			scrollY = nestedScrollView.getScrollY();
		}

		// While this screen is not visible, up and back handling go back to normal for the other
		// screens.
		if (fromScreen == 2) {

			setHomeAsUpEnabled(true);
			setBackHandlingEnabled(true);
		}
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();

		// 生年月日ダイアログを閉じる
		try {
			// The date picker is dismissed so that it does not outlive the view. A failure is only
			// logged.
			Dialog dialog = birthdayDialog;
			if (dialog != null) {
				dialog.dismiss();
				birthdayDialog = null;
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	@Override
	public final boolean isCheckable() {

		return true;
	}

	//---------------------------------------------------------
	// コールバック
	//---------------------------------------------------------

	@Override
	public final void onClick(View view) {

		switch (view.getId()) {

			case R.id.register: {

				// Validation is a chain of nested checks in a fixed order: name, kana, zip,
				// prefecture, city, tel, birthday, favorite shop, living together, purpose and
				// reasons. The first field that fails shows its own message and ends the check.
				// isNext becomes true only when every check passes.
				boolean isNext = false;
				View rootView = this.rootView;
				if (rootView != null) {

					// 名前：必須
					EditText lastName = rootView.findViewById(R.id.inputLastName);
					// An empty last name and an empty first name show the same message.
					if (TextUtils.isEmpty(lastName.getText().toString())) {
						showErrorDialog(getString(R.string.member_register_input_error_dialog_message, getString(R.string.member_name)), null);
					} else {
						EditText firstName = rootView.findViewById(R.id.inputFirstName);
						if (TextUtils.isEmpty(firstName.getText().toString())) {
							showErrorDialog(getString(R.string.member_register_input_error_dialog_message, getString(R.string.member_name)), null);
						} else {


							// 名前（フリガナ）：全角カタカナ
							EditText lastNameKana = rootView.findViewById(R.id.inputLastNameKana);
							// Both kana fields must pass CommonUtils.isFullWidthKatakana, and both
							// share one message.
							if(!CommonUtils.isFullWidthKatakana(lastNameKana.getText().toString())){
							    showErrorDialog(getString(R.string.member_register_input_name_zenkaku_katakana_error_dialog_message, getString(R.string.member_name_kana)), null);
							}else{
								EditText firstNameKana = rootView.findViewById(R.id.inputFirstNameKana);
								if(!CommonUtils.isFullWidthKatakana(firstNameKana.getText().toString())){
							    showErrorDialog(getString(R.string.member_register_input_name_zenkaku_katakana_error_dialog_message, getString(R.string.member_name_kana)), null);
								} else {
								// 〒：必須
								TextView zip = rootView.findViewById(R.id.inputZip);
								// Only the length is checked. Fewer than 7 characters fails, so
								// "123456" is rejected, while an 8-character value with a hyphen
								// passes.
								if (zip.getText().toString().length() < 7) {
									showErrorDialog(getString(R.string.member_register_input_error_dialog_message, getString(R.string.member_zip)), null);
								} else {

									// 都道府県：必須
									TextView prefecture = rootView.findViewById(R.id.inputPrefecture);
									if (TextUtils.isEmpty(prefecture.getText().toString())) {
										showErrorDialog(getString(R.string.member_register_input_error_dialog_message, getString(R.string.member_prefecture)), null);
									} else {

										// 市区町村：必須
										EditText city = rootView.findViewById(R.id.inputCity);
										if (TextUtils.isEmpty(city.getText().toString())) {
											showErrorDialog(getString(R.string.member_register_input_error_dialog_message, getString(R.string.member_city)), null);
										} else {

             								// 電話番号：必須
											TextView tel = rootView.findViewById(R.id.inputTel);
											String telStr = tel.getText().toString();
											// The phone number must be 1 to 12 ASCII digits with
											// no separators. "0312345678" passes, while
											// "03-1234-5678" and any 13-digit value fail.
											Pattern pattern = Pattern.compile("^[0-9]{1,12}$");
											boolean isTelFormat = (!TextUtils.isEmpty(telStr)) ? pattern.matcher(telStr).matches() : false;
											if (!isTelFormat) {
												// 電話番号が未入力または指定された形式でない場合、エラーを表示
												showErrorDialog(getString(R.string.member_register_input_error_dialog_message, getString(R.string.member_tel)), null);
											} else {

												// 誕生日：必須
												TextView birthdayView = rootView.findViewById(R.id.inputBirthday);
												// The check uses the displayed text, so a restored
												// or prefilled birthday also counts.
												if (TextUtils.isEmpty(birthdayView.getText().toString())) {
													showErrorDialog(getString(R.string.member_register_input_error_dialog_message, getString(R.string.member_birthday)), null);
												} else {
													// お気に入り店舗：必須
													if (selectedShops != null && !selectedShops.isEmpty()) {

														// 同棲：必須
														Spinner living = rootView.findViewById(R.id.livingTogetherSpinner);
														// ArrayAdapter item ids equal positions, so index 0
														// is the first array entry and means nothing was
														// chosen.
														int index = (int) living.getSelectedItemId();
														if (index == 0) {
															showErrorDialog(getString(R.string.member_register_input_error_dialog_message, getString(R.string.member_living_together)), null);
														} else {

															// "YOU"　or "OTHER"
															RadioGroup purpose = rootView.findViewById(R.id.purpose);
															// One of the two purpose buttons must be checked,
															// and only then are the reasons checked.
															switch (purpose.getCheckedRadioButtonId()) {

																case R.id.purposeYourself:
																case R.id.purposeOther: {

																	// 理由の選択必須（最大10件）
																	if (selectedReasons.size() > 10) {
																		// Between 1 and 10 reasons are allowed. Eleven shows
																		// the over-limit message with 10 as its argument,
																		// and zero shows the required-field message.
																		showErrorDialog(getString(R.string.member_register_reason_select_over_dialog_message, 10), null);
																	} else if (selectedReasons.size() != 0) {
																		isNext = true;
																	} else {
																		// 未選択エラー
																		showErrorDialog(getString(R.string.member_register_input_error_dialog_message, getString(R.string.member_reason)), null);
																	}
																	break;
																}

																default: {
																	showErrorDialog(getString(R.string.member_register_input_error_dialog_message, getString(R.string.member_purpose)), null);
																	break;
																}
															}
														}
													}
													else
													{
														showErrorDialog(getString(R.string.member_register_input_error_dialog_message, getString(R.string.member_favorite_shop)), null);
													}
												}
											}
										}
									}
								}
							}
							}
						}
					}
				}

				// If any check failed, the click ends here without a request.
				if (!isNext) {

					break;
				}

				showProgress();

				// For fromScreen 1 the parent's member is cleared before sending. On success,
				// memberEntity is handed back through syncToParent.
				if (fromScreen == 1) {

					// 親画面の会員情報をクリアする
					syncToParent(null);
				}

				ArrayList<HttpRequestManager.RequestType> requestTypes = new ArrayList<>();
				requestTypes.add(HttpRequestManager.RequestType.USER_UPDATE);

				HttpRequestManager requestManager = getRequestManager();
				// The listener must be attached before startRequests so the update result reaches
				// MemberRegisterCallback.
				requestManager.userUpdateForm = new MemberRegisterCallback(MemberRegisterFragment.this);
				// If the request did not start, progress is hidden. Otherwise the code 11 branch
				// or an error branch ends it.
				if (!requestManager.startRequests(requestTypes)) {

					hideProgress();
				}

				break;
			}

			// The current prefecture text is passed so the selection dialog can start from it. The
			// dialog is opened with request code 1.
			case R.id.inputPrefecture: {

				// 空の場合は何もしない
				if (rootView == null) {
					break;
				}

				Bundle bundle = new Bundle();
				bundle.putString("BUNDLE_KEY_SELECT_PREFECTURE", ((TextView) rootView.findViewById(R.id.inputPrefecture)).getText().toString());
				openSettingDialog(SettingActivity.SettingScreen.MEMBER_REGISTER_PREFECTURE_SELECT, bundle, 1);
				break;
			}

			case R.id.postcodeSearch: {

				// The typed zip is set on the manager as zipQuery before the request starts. The
				// address comes back in the code 50 branch.
				KeyboardUtils.hideKeyboard(requireContext(), view);

				showProgress();

				ArrayList<HttpRequestManager.RequestType> requestTypes = new ArrayList<>();
				requestTypes.add(HttpRequestManager.RequestType.POSTCODE_SEARCH);

				EditText inputZip = rootView.findViewById(R.id.inputZip);

				HttpRequestManager requestManager = getRequestManager();
				requestManager.zipQuery = inputZip.getText().toString();
				if (!requestManager.startRequests(requestTypes)) {

					hideProgress();
				}

				break;
			}

			case R.id.inputBirthday: {

				KeyboardUtils.hideKeyboard(requireContext(), view);
				// The dialog is kept so that onDestroyView can dismiss it. The picked date comes
				// back through onDateSet.
				birthdayDialog = (DatePickerDialog) showDatePickerDialog((TextView)view, this);

				break;
			}

			case R.id.favoriteShop: {

				Bundle bundle = new Bundle();
				// The current shop selection is passed as strings to the shop selection dialog,
				// with request code 1.
				bundle.putStringArrayList("BUNDLE_KEY_SELECT_SHOP_LIST", CommonUtils.toStringList(selectedShops));
				openSettingDialog(SettingActivity.SettingScreen.MEMBER_REGISTER_SHOP_SELECT, bundle, 1);
				break;
			}

			case R.id.privacyPolicy: {

				Bundle bundle = new Bundle();
				// The privacy policy opens with an empty bundle and request code 0.
				openSettingDialog(SettingActivity.SettingScreen.PRIVACY_POLICY, bundle, 0);
				break;
			}
		}
	}

	@Override
	public final void onApiResult(int errorCode, HttpRequestManager requestManager) {

		// Each case reads the manager field that matches its code and updates only that part of
		// the form. The default branch handles every unlisted code as an error.
		switch (errorCode) {
			// Code -22 is ignored on purpose.
			case -22: {

				// 処理なし
				break;
			}
			case -2: {

				// 会員登録エラー
				showMessageDialog(R.string.member_register_error_dialog_message, null);
				break;
			}
			// Code 7 stores the shop list and redraws the favorite names against the current
			// selection.
			case 7: {

				// お気に入り店舗の取得
				shopList = requestManager.shopList;
				showFavoriteShop(rootView);
				break;
			}
			// Code 11 marks the user as registered, then compares the favorite shops before and
			// after registration.
			case 11: {

				// 会員成功
				PreferenceStore store = PreferenceStore.getInstance(requireContext());
				store.setUserInfoRegistered(true);
				Set<Long> prevShops;
				// With no snapshot, for example when no prefill ran, every selected shop counts as
				// newly added.
				if (initialShops != null) {
					prevShops = new HashSet<>(initialShops);
				} else {
					// 登録時点では空
					prevShops = new HashSet<>();
				}
				// 選択済みのリストを現在の選択状態に更新
				Set<Long> currentShops = new HashSet<>();
				if (selectedShops != null) {
					currentShops = new HashSet<>(selectedShops);
				}
				// 解除された店舗を保持するセットを作成
				Set<Long> updatedFavorites = new LinkedHashSet<>(prevShops);
				// 新たにお気に入り登録された店舗を追跡するセットを作成
				Set<Long> newFavorites = new LinkedHashSet<>();
				Set<Long> addFavorites = new LinkedHashSet<>();
				// 以前お気に入りだった店舗を解除するための差分チェック
				for (Long id : currentShops) {

					// addFavorites simply collects the whole current selection.
					addFavorites.add(id);
					if (prevShops.contains(id)) {
						// すでにお気に入りの場合
						updatedFavorites.remove(id);
					} else {
						// 新たにお気に入りに追加された場合
						newFavorites.add(id);
					}
				}

				// お気に入り状態の変更を適用
				for (Long id : updatedFavorites) {
					// 選択解除された店舗をお気に入りから外す
					KeyboardUtils.setFavoriteShop(false, id);
				}
				for (Long id : newFavorites) {
					// 新たに選択された店舗をお気に入りにする
					KeyboardUtils.setFavoriteShop(true, id);
				}

				// お気に入りが変わった場合に反映する
				if (!prevShops.equals(addFavorites)) {

					saveFavoriteShopIds(addFavorites);
				}

				// お気に入り店舗を保存
				this.initialShops = new ArrayList<>(selectedShops);

				// The memberEntity field is passed to the parent only when the screen was opened
				// with fromScreen 1.
				if (fromScreen == 1) {

					// 親画面へ会員情報を渡す
					syncToParent(memberEntity);
				}

				// 完了ダイアログ
				showMessageDialog(R.string.member_register_complete_dialog_message, new SettingDismissListener(MemberRegisterFragment.this));
				break;
			}
			case 24: {

				// ガイド文
				MemberInformationResponse memberInfoEntity = requestManager.userInfoGuide;
				// The guide is replaced and redrawn only when a response object is present.
				if (memberInfoEntity != null) {

					guide = memberInfoEntity.memberInformation;
					showGuide(rootView, guide);
				}
				break;
			}
			case 41: {

				// 理由リストの取得
				ReasonListResponse genreResponse = requestManager.userReasons;
				// A null response keeps the old list. The list is redrawn either way, and checked
				// states are rebuilt from selectedReasons.
				if (genreResponse != null) {

					reasonList = genreResponse.reasons;
				}

				refreshReasonList(rootView);
				break;
			}
			case 50: {

				// 郵便番号変換
				AddressResponse entity = getRequestManager().postcodeAddress;
				// Code 50 copies only the non-null address parts into the form. The prefecture
				// field is updated as well, so it survives recreation.
				if (entity == null) {

					Logger.warn("JsonPostcodeSearchEntity null");
				}
				else {

					View rootView = this.rootView;
					TextView prefectureTv = rootView.findViewById(R.id.inputPrefecture);
					String prefectureStr = entity.prefecture;
					if (prefectureStr != null) {
						prefectureTv.setText(prefectureStr);
						prefecture = prefectureStr;
					}
					EditText cityEt = rootView.findViewById(R.id.inputCity);
					String city = entity.city;
					if (city != null) {
						cityEt.setText(city);
					}
					EditText otherEt = rootView.findViewById(R.id.inputOther);
					String town = entity.town;
					if (town != null) {
						otherEt.setText(town);
					}
				}
				break;
			}
			case 100: {

				// Code 100 cancels all pending requests and hides progress, with no message.
				requestManager.cancelRequests();
				hideProgress();
				break;
			}
			// For any other code, when the last request type's ordinal is 7 the register button is
			// disabled. Pending requests are then cancelled and progress is hidden. -99 shows a
			// generic message built with the manager, and every other code is passed to
			// showErrorDialog.
			default: {

				// 特定のリクエストでのエラー時は登録ボタンを無効にする
				if (lastRequestType.ordinal() == 7) {

					View rootView = this.rootView;
					if (rootView == null) {
						Logger.error("view is null.");
					} else {
						Button registerButton = rootView.findViewById(R.id.register);
						registerButton.setEnabled(false);
					}
				}

				requestManager.cancelRequests();
				hideProgress();

				if (errorCode == -99) {

					// その他のエラー
					showErrorDialog(requestManager, getString(R.string.http_error_other), null);
				}
				else {

					showErrorDialog(errorCode);
				}

				break;
			}
		}
	}

	@Override
	public final void onCheckedChanged(CompoundButton view, boolean isChecked) {

		// Only the agreement checkbox is handled. Its state is mirrored to the register button.
		switch (view.getId()) {
			case R.id.checkbox: {
				if (rootView != null) {

					Button registerButton = rootView.findViewById(R.id.register);
					registerButton.setEnabled(isChecked);
				}
				break;
			}
		}
	}

	// 生年月日入力ダイアログの内容
	@Override
	public final void onDateSet(DatePicker datePicker, int year, int month, int day) {

		// DatePicker months start at 0, as Calendar.set expects, so no shift is needed. The
		// formatted string is stored in birthday for save and restore.
		View view = rootView;
		if (view == null) {
			return;
		}

		Calendar calendar = new GregorianCalendar();
		calendar.set(year, month, day);
		birthday = CommonUtils.formatDate(calendar.getTime(), "yyyy.MM.dd", null);
		((TextView) view.findViewById(R.id.inputBirthday)).setText(birthday);
	}

	@Override
	public final void onItemChanged() {
		// The selection is rebuilt from the adapter's checked items. The LinkedHashSet keeps
		// adapter order and drops repeated ids: items 5 checked, 7 unchecked and 9 checked give
		// [5, 9].
		KeyboardUtils.hideKeyboard(requireContext(), rootView);

		selectedReasons.clear();

		// チェックされた理由のIDを集める
		Set<Long> checkedIds = new LinkedHashSet<>();
		List<ReasonCheckBoxAdapter.CheckBoxItem> items = reasonAdapter.items;
		if (items != null) {
			for (ReasonCheckBoxAdapter.CheckBoxItem item : items) {
				if (item.checked) {
					checkedIds.add(item.id);
				}
			}
		}
		selectedReasons.addAll(new ArrayList<>(checkedIds));
	}

	//---------------------------------------------------------
	// 実装
	//---------------------------------------------------------

	/**
	 * お気に入り店舗の表示
	 */
	public final void showFavoriteShop(View view) {

		// A null view does nothing, which covers a code 7 result arriving without a view.
		if (view == null) {
			return;
		}

		TextView shopNamesView = view.findViewById(R.id.favoriteShop);
		shopNamesView.setText(favoriteShopText(shopList, selectedShops));
	}

	/**
	 * ガイド文の表示
	 */
	public final void showGuide(View view, String guide) {

		// The guide container is hidden when the guide is null or empty. The text view inside it
		// is optional.
		if (view == null) {
			Logger.error("view is null.");
			return;
		}

		View guideLayout = view.findViewById(R.id.guideLayout);
		if (TextUtils.isEmpty(guide)) {
			guideLayout.setVisibility(View.GONE);
		}
		else {

			guideLayout.setVisibility(View.VISIBLE);
			TextView guideTv = view.findViewById(R.id.guide);
			if (guideTv != null) {

				guideTv.setText(guide);
			}
		}
	}

	/**
	 * 受け取る理由リスト
	 */
	public final void setupReasonList(View view) {

		if (view == null) {

			return;
		}

		// This uses a one-column grid. The adapter is created once and reused when the view is
		// recreated. Later changes go through refreshReasonList.
		RecyclerView recyclerView = view.findViewById(R.id.reasonList);
		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
		if (reasonAdapter == null) {
			ArrayList<ReasonCheckBoxAdapter.CheckBoxItem> reasonItems = buildReasonItems();
			reasonAdapter = new ReasonCheckBoxAdapter(getContext(), reasonItems, this);
		}
		recyclerView.setAdapter(reasonAdapter);
	}

	/**
	 * Builds one item per reason, checked when its id is in selectedReasons. A null reasonList
	 * gives an empty list.
	 */
	public final ArrayList<ReasonCheckBoxAdapter.CheckBoxItem> buildReasonItems() {

		ArrayList<ReasonCheckBoxAdapter.CheckBoxItem> reasonItems = new ArrayList<>();

		if (reasonList != null) {
			for (ReasonRecord reason : reasonList) {
				// reason.id is used both for the checked flag and for the
				// item.
				boolean isChecked = selectedReasons.contains(reason.id);
				reasonItems.add(new ReasonCheckBoxAdapter.CheckBoxItem(reason.id, reason.name, isChecked));
			}
		}

		return reasonItems;
	}

	/**
	 * 理由リストの表示・再描画
	 */
	public final void refreshReasonList(View view) {

		if (view == null) {
			return;
		}

		// If no adapter exists yet, setupReasonList creates one from freshly built items.
		// Otherwise the existing adapter is attached to the current RecyclerView and given the new
		// items.
		ArrayList<ReasonCheckBoxAdapter.CheckBoxItem> items = buildReasonItems();

		if (reasonAdapter == null) {
			setupReasonList(view);
		} else {
			RecyclerView recyclerView = view.findViewById(R.id.reasonList);
			recyclerView.setAdapter(reasonAdapter);
			reasonAdapter.setItems(items);
		}
	}

	/**
	 * 親フラグメントへ会員情報と理由リストを渡す
	 */
	public final void syncToParent(MemberProfile userInfoEntity) {

		// This acts only when the target fragment is a MemberInfoFragment. A null argument clears
		// its member. The parent's reasons are filled only when it has none.
		androidx.fragment.app.Fragment f = getTargetFragment();
		if (f instanceof MemberInfoFragment) {

			MemberInfoFragment memberInfo = (MemberInfoFragment) f;
			memberInfo.member = userInfoEntity;
			if (memberInfo.reasons == null) {
				memberInfo.reasons = reasonList;
			}
		}
	}

	/**
	 * お気に入り店舗名の表示文字列(選択中IDの店舗名を改行区切りで連結)
	 */
	public static String favoriteShopText(List<Place> shops, List<Long> ids) {

		// Names follow the order of shops, not ids: shops with ids 1, 2 and 3 and ids [3, 1] give
		// the first and third names joined by a newline. Ids with no matching shop are skipped,
		// and null input gives an empty string.
		StringBuilder builder = new StringBuilder();
		if (shops != null && ids != null) {
			for (Place shop : shops) {
				if (shop != null && ids.contains(shop.shopId)) {
					if (builder.length() > 0) {
						builder.append('\n');
					}
					builder.append(shop.name);
				}
			}
		}
		return builder.toString();
	}

	/**
	 * 完了ダイアログを閉じた時の状態更新
	 */
	public final void refreshState() {
		// Delegates to the base class's refreshScreen.
		refreshScreen();
	}

	/**
	 * 完了ダイアログを閉じた時に元の画面へ戻る
	 */
	public final void returnToCaller() {
		// Delegates to the base class's goBack.
		goBack();
	}

	//---------------------------------------------------------
	// 定数
	//---------------------------------------------------------

	/** 保存用のキー：onCreateView()で呼び出されたか */
	private final static String BUNDLE_KEY_SAVE_IS_CREATED = "BUNDLE_KEY_SAVE_IS_CREATED";

	/** 保存用のキー：誕生日 */
	private final static String BUNDLE_KEY_SAVE_BIRTHDAY = "BUNDLE_KEY_SAVE_BIRTHDAY";

	/** 保存用のキー：都道府県 */
	private final static String BUNDLE_KEY_SAVE_PREFECTURE = "BUNDLE_KEY_SAVE_PREFECTURE";

	/** 保存用のキー：生年月日編集可否 */
	private final static String BUNDLE_KEY_SAVE_IS_ENABLE_BIRTHDAY_EDIT = "BUNDLE_KEY_SAVE_IS_ENABLE_BIRTHDAY_EDIT";

	/** 保存用のキー：選択した受け取る理由 */
	private final static String BUNDLE_KEY_SAVE_SELECT_REASON = "BUNDLE_KEY_SAVE_SELECT_REASON";

	/** 保存用のキー：選択したショップ */
	private final static String BUNDLE_KEY_SAVE_SELECT_SHOP = "BUNDLE_KEY_SAVE_SELECT_SHOP";

	/** 保存用のキー：選択済みのショップ*/
	private final static String BUNDLE_KEY_SAVE_SELECT_SHOP_INIT = "BUNDLE_KEY_SAVE_SELECT_SHOP_INIT";
}
