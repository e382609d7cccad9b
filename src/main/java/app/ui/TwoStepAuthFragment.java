/*
 * Runs the second step of login: the user enters a four-character code, and a chain of requests on
 * the shared request manager follows. Submitting sends TWO_STEP_AUTH with the security token as
 * user id. Its result, read under code 47, stores the access token and authority and starts
 * ACCOUNT_GET; that result (30) stores the member number and, if user info is not yet marked
 * registered, starts USER_INFO. The last result (12) either opens member registration in a fresh
 * task or marks user info registered, saves favourite shop ids and goes to the main screen. Steps
 * that start a follow-up request return early, so progress stays shown and requests are not
 * cancelled.
 */
package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashSet;

import app.api.response.MemberProfileResponse;
import app.api.response.MemberResponse;
import app.api.response.ErrorInfo;
import app.api.response.LoginResponse;
import app.http.HttpRequestManager;
import app.util.KeyboardUtils;
import app.log.Logger;
import app.model.MemberProfile;
import app.garlevik.PreferenceStore;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.BaseAppCompatActivity;
import jp.ralnetro.android.valuewallet.activity.SettingActivity;
import jp.ralnetro.android.valuewallet.service.fcm.PushSettingIntentService;

public final class TwoStepAuthFragment extends SecurityBaseFragment implements View.OnClickListener {
    public static final int DEFAULT_STATE = 0;

    @Override
    public final View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_two_step_auth, container, false);

        // Toolbarタイトル
        FragmentActivity activity = this.getActivity();
        if (activity instanceof BaseAppCompatActivity) {
            String title = getString(R.string.app_bar_title_two_step_auth);
            ((BaseAppCompatActivity)activity).setToolbarTitle(title);
        }

        activity = this.getActivity();
        if (activity instanceof BaseAppCompatActivity) {
            ((BaseAppCompatActivity)activity).setHomeUpEnabled(true);
        }

        activity = this.getActivity();
        if (activity instanceof BaseAppCompatActivity) {
            ((BaseAppCompatActivity)activity).setHomeIndicator(R.drawable.ic_ico_close);
        }

        // 「送信」ボタン
        View view = root.findViewById(R.id.commit);
        // Both the submit and resend buttons route to onClick, which tells them apart by view id.
        setClickListener(view, this);

        // 「再送」ボタン
        view = root.findViewById(R.id.resendCode);
        setClickListener(view, this);

        String supportName =  getString(R.string.support_contact_name);
        String supportNumber = getString(R.string.support_phone_number);

        TextView alertView = root.findViewById(R.id.alertMessage);
        // The support name fills the first three placeholders of the alert text and the phone
        // number fills the fourth.
        String alertMessage = getString(R.string.two_step_auth_alert,
                supportName,
                supportName,
                supportName,
                supportNumber);
        alertView.setText(alertMessage);

        return root;
    }

    @Override
    public final void onApiResult(int resultCode, HttpRequestManager httpRequestManager) {
        switch (resultCode) {
            // -21 shows the generic error message.
            case -21:
                showErrorDialog(httpRequestManager, getString(R.string.http_error_other), null);
                break;

            case -19:
                ErrorInfo errorResponse = httpRequestManager.getErrorResponse();

                if (errorResponse == null) {
                    showErrorDialog(httpRequestManager, getString(R.string.http_error_other), null);
                }
                else {
                    // Error code 23 attaches LoginDismissListener to the dialog; any other code,
                    // or a missing error body, shows the same message with no listener.
                    if (errorResponse.code == 23) {
                        showErrorDialog(httpRequestManager, getString(R.string.http_error_other), new LoginDismissListener(this));
                    }
                    else
                    showErrorDialog(httpRequestManager, getString(R.string.http_error_other), null);
                }
                break;
            case 47:
                LoginResponse twoStep = httpRequestManager.twoStepAuthResult;
                if (twoStep == null) {
                    Logger.log("JsonTwoStepAuthEntity is null.");
                    showErrorDialog(-99);
                    break;
                }

                PreferenceStore prefStore = PreferenceStore.getInstance(requireContext());

                // トークンの保存
                String token = twoStep.token;
                // The token and the authority are each written in their own edit and commit.
                SharedPreferences.Editor editor = prefStore.editPrefs();
                editor.putString("key_pref_access_token", token);
                prefStore.commitEditor(editor);

                // 権限の保存 (2 以外は 1 として扱う)
                int authority = twoStep.authority;
                // Example: an authority of 0 or 3 is stored as 1; only 2 is kept as is.
                if (authority != 2) {
                    authority = 1;
                }
                editor = prefStore.editPrefs();
                editor.putInt("key_pref_user_authority", authority);
                prefStore.commitEditor(editor);

                // The same security token used for the code request serves as the user id for the
                // account lookup.
                String userId = this.getSecurityToken();

                // アカウント情報取得
                ArrayList<HttpRequestManager.RequestType> requestTypeList = new ArrayList<>();
                requestTypeList.add(HttpRequestManager.RequestType.ACCOUNT_GET);

                HttpRequestManager httpRequestManager2 = getRequestManager();
                httpRequestManager2.userId = userId;
                if (httpRequestManager2.startRequests(requestTypeList)) {
                    showProgress();
                }
                // Returns before the shared cancel and hide at the end, so the chained request
                // keeps running and its progress stays shown.
                return;
            case 30:
                MemberResponse memberResponse = httpRequestManager.accountData;
                if (memberResponse == null) {
                    Logger.log("JsonAccountGetEntity is null.");
                    showErrorDialog(-99);
                    break;
                }

                prefStore = PreferenceStore.getInstance(requireContext());

                // メンバーナンバーの保存
                String memberNumber = memberResponse.memberNumber;
                editor = prefStore.editPrefs();
                editor.putString("key_pref_member_number", memberNumber);
                prefStore.commitEditor(editor);

                // ユーザ情報が未登録ならユーザ情報を取得する
                boolean isRegistered = prefStore.isUserInfoRegistered();
                // A user already marked registered skips the profile request and goes straight to
                // push setup and the main screen.
                if (!isRegistered) {
                    requestTypeList = new ArrayList<>();
                    requestTypeList.add(HttpRequestManager.RequestType.USER_INFO);

                    httpRequestManager2 = getRequestManager();
                    // Progress is shown before starting here and hidden again if the request does
                    // not start.
                    showProgress();
                    if (!httpRequestManager2.startRequests(requestTypeList)) {
                        hideProgress();
                    }
                    return;
                }
                else {
                    // リモート通知のグループ登録
                    PushSettingIntentService.startPushSettingCheck(requireContext());
                    goToMainActivity();
                }

                break;

            case 12:
                MemberProfileResponse member = getRequestManager().userInfo;
                if (member == null) {
                    Logger.log("JsonGetUserInfoEntity null");
                    showErrorDialog(-99);
                    break;
                }

                MemberProfile profile = member.memberProfile;
                // A missing profile, or one that needsSetup, sends the user to member
                // registration; the flags clear the task so this screen does not remain beneath
                // it.
                if (profile == null || profile.needsSetup()) {
                    // 会員登録画面へ遷移
                    Intent intent = new Intent(requireContext(), SettingActivity.class);
                    intent.putExtra("BUNDLE_KEY_START_SCREEN_TYPE", SettingActivity.SettingScreen.MEMBER_REGISTER);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                else {
                    // ユーザ情報登録済みとして保存
                    PreferenceStore prefStore2 = PreferenceStore.getInstance(requireContext());
                    prefStore2.setUserInfoRegistered(true);

                    // リモート通知のグループ登録
                    PushSettingIntentService.startPushSettingCheck(requireContext());

                    saveFavoriteShopIds(profile.favoriteShopIds);

                    // The shop id set is built from the same favoriteShopIds as the line above, with
                    // duplicates collapsed.
                    HashSet<Long> shopIds = new HashSet<Long>(profile.favoriteShopIds);
                    saveFavoriteShopIds(shopIds);
                    goToMainActivity();
                }

                break;

            // Code 49 shows nothing but still reaches the cancel and hide below.
            case 49:
                break;

            case 100:
                // Code 100 returns without cancelling requests or hiding progress.
                return;

            default:
                if (resultCode == -99) {
                    showErrorDialog(httpRequestManager, getString(R.string.http_error_other), null);
                }
                else {
                    showErrorDialog(resultCode);
                }
                break;
        }

        // Reached by every branch that breaks, errors and final navigation alike, so pending
        // requests are cancelled and progress hidden.
        httpRequestManager.cancelRequests();
        hideProgress();
    }

    @Override
    public final void onContentPause() {
        KeyboardUtils.hideKeyboard(requireContext(), getView());
    }

    @Override
    public final void onClick(View v) {
        boolean isCheckPassed = false;

        final int id = v.getId();
        // The keyboard is hidden for either button before any check.
        KeyboardUtils.hideKeyboard(requireContext(), v);
        if (id == R.id.commit) {
            if (getView() == null) {
                return;
            }

            isCheckPassed = true;

            String code = ((EditText)getView().findViewById(R.id.inputCode)).getText().toString();

            // 認証コードは4文字であること
            if (TextUtils.isEmpty(code) || code.length() != 4) {
                // Only the length is checked: 123 or 12345 fail, while any four characters, such
                // as abcd, pass.
                isCheckPassed = false;
                showMessageDialog(R.string.two_step_auth_code_input_error_dialog_message, null);
            }

            if (isCheckPassed) {
                ArrayList<HttpRequestManager.RequestType> requestTypeList = new ArrayList<>();
                requestTypeList.add(HttpRequestManager.RequestType.TWO_STEP_AUTH);

                HttpRequestManager httpRequestManager = getRequestManager();
                String userId = this.getSecurityToken();
                httpRequestManager.userId = userId;
                // The entered code is sent in the twoStepAuthCode field together with the user id.
                httpRequestManager.twoStepAuthCode = code;
                // Progress is shown only if the request actually started.
                if (httpRequestManager.startRequests(requestTypeList)) {
                    showProgress();
                }
            }
        }
        else if (id == R.id.resendCode) {
            // 再送の確認
            showConfirmDialog(
                    R.string.two_step_auth_code_resend_confirm_dialog_message,
                    new ResendAuthCodeListener(this)
            );
        }
    }

    @Override
    public final boolean onBackPressed() {
        // Back leaves this screen for the main activity whatever the auth state.
        goToMainActivity();
        return false;
    }
}
