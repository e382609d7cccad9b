/*
 * Drives the login screen. It validates the typed email and password and sends a LOGIN request,
 * then reacts to each response code in onApiResult to chain further requests. Authority 2 stores
 * the access token and authority and requests the account; any other authority hands off to
 * SecurityActivity for two-step authentication. The account response stores the member number,
 * then either opens main or requests user info, and the user info profile chooses between main and
 * member registration. The shared request manager carries userId and password between steps. Cases
 * that start a follow-up request return early so progress stays shown.
 */
package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashSet;

import app.api.response.BaseResponse;
import app.api.response.MemberProfileResponse;
import app.api.response.MemberResponse;
import app.api.response.ErrorInfo;
import app.api.response.LoginResponse;
import app.http.HttpRequestManager;
import app.model.MemberProfile;
import app.garlevik.PreferenceStore;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.SecurityActivity;
import jp.ralnetro.android.valuewallet.service.fcm.PushSettingIntentService;
import app.util.KeyboardUtils;
import app.log.Logger;
import app.util.CommonUtils;

public final class LoginFragment extends AuthBaseFragment implements View.OnClickListener {
    /**
     * Both fields are assigned in onCreateView only when inflation yields a view, and onClick
     * checks both for null before reading them.
     */
    public EditText emailField = null;
    public EditText passwordField = null;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        this.setFinishAffinityOnBack(false);
        this.setNavigationVisible(true);
        this.setTitleImageShown(false);
        this.setTitleRes(R.string.action_login);
        if (rootView != null) {
            this.setClickListener((Button) rootView.findViewById(R.id.login_button), this);
            this.emailField = (EditText) rootView.findViewById(R.id.inputAdress);
            this.passwordField = (EditText) rootView.findViewById(R.id.inputPassword);
        }

        return rootView;
    }

    @Override
    public final void onDestroyContentView() {
    }

    /**
     * Dispatches on responseCode. Every case that breaks, and default, falls to the tail that
     * cancels the passed manager's requests and hides progress. Cases that return leave both
     * untouched.
     */
    @Override
    public final void onApiResult(int responseCode, HttpRequestManager requestManager) {
        switch (responseCode) {
            // Reads the error from loginResult. Only error code 7 shows the server's label; any
            // other code, like a missing result, shows the generic -99 dialog.
            case -7: {
                BaseResponse registerInfo = this.getRequestManager().loginResult;
                if (registerInfo == null) {
                    Logger.log("JsonLoginEntity null");
                    this.showErrorDialog(-99);
                } else {
                    ErrorInfo serializableRecord = registerInfo.error;
                    if (serializableRecord.code != 7) {
                        this.showErrorDialog(-99);
                    } else {
                        this.showErrorDialog(serializableRecord.label, null);
                    }
                }
                break;
            }
            // A profile that exists and does not need setup marks user info as registered, starts
            // the push setting check, saves the favourite shop ids and opens main. A null profile
            // or one needing setup goes to member registration.
            case 12: {
                MemberProfileResponse memberProfileResponse = this.getRequestManager().userInfo;
                if (memberProfileResponse == null) {
                    Logger.log("JsonGetUserInfoEntity null");
                    this.showErrorDialog(-99);
                } else {
                    MemberProfile profile = memberProfileResponse.memberProfile;
                    if (profile != null && !profile.needsSetup()) {
                        PreferenceStore.getInstance(this.requireContext()).setUserInfoRegistered(true);
                        PushSettingIntentService.startPushSettingCheck(this.requireContext());
                        this.saveFavoriteShopIds(profile.favoriteShopIds);
                        // The second call passes a HashSet built from the same ids, so any
                        // duplicate ids are dropped in that copy.
                        this.saveFavoriteShopIds(new HashSet<>(profile.favoriteShopIds));
                        this.navigateToMain();
                    } else {
                        this.navigateToMemberRegister();
                    }
                }
                break;
            }
            // Token response. Only authority 2 stores the token under key_pref_access_token, saves
            // the authority and requests ACCOUNT_GET; any other authority opens the two-step auth
            // screen with the login email.
            case 17: {
                HttpRequestManager loginManager = this.getRequestManager();
                LoginResponse tokenResponse = loginManager.loginResult;
                // Set when the account request was issued; loading stays shown then
                boolean accountRequested = false;
                if (tokenResponse == null) {
                    Logger.log("JsonLoginEntity null");
                    this.showErrorDialog(-99);
                } else {
                    boolean continueLogin = true;
                    int authority = tokenResponse.authority;
                    if (authority == 2) {
                        String token = tokenResponse.token;
                        PreferenceStore preferences = this.getPreferences();
                        SharedPreferences.Editor editor = preferences.editPrefs();
                        editor.putString("key_pref_access_token", token);
                        preferences.commitEditor(editor);
                        this.saveUserAuthority(tokenResponse.authority);
                        ArrayList<HttpRequestManager.RequestType> requestList = new ArrayList<>();
                        requestList.add(HttpRequestManager.RequestType.ACCOUNT_GET);
                        HttpRequestManager accountManager = this.getRequestManager();
                        // The email field is read again at response time, so text edited after
                        // tapping login is what gets sent.
                        accountManager.userId = emailField.getText().toString();
                        this.showProgress();
                        // A failed start only hides progress. accountRequested still becomes true
                        // below, so the method returns without cancelling requests.
                        if (!accountManager.startRequests(requestList)) {
                            this.hideProgress();
                            Logger.log("HttpRequest.exec false");
                        }

                    } else {
                        FragmentActivity activity = this.getActivity();
                        SecurityActivity.LaunchType launchType = SecurityActivity.LaunchType.LOGIN;
                        // Two-step auth receives the email stored on the manager when login was
                        // tapped, not the field's current text.
                        String email = loginManager.userId;
                        // With no host activity the hand-off is skipped, but continueLogin still
                        // turns false, so requests are cancelled and progress hidden.
                        if (activity != null) {
                            Intent intent = new Intent(activity.getApplicationContext(), SecurityActivity.class);
                            intent.putExtra("BUNDLE_KEY_START_SCREEN_TYPE", SecurityActivity.ScreenType.TWO_STEP_AUTH);
                            intent.putExtra("BUNDLE_KEY_LAUNCH_TYPE", launchType);
                            intent.putExtra("BUNDLE_KEY_EMAIL_OF_LOGIN", email);
                            // CLEAR_TOP closes activities above an existing SecurityActivity in
                            // the task rather than stacking a second instance.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                        }
                        continueLogin = false;
                    }
                    // Only the authority-2 path leaves this true. For example, authority 1 sets it
                    // false and reaches the cancel-and-hide tail.
                    accountRequested = continueLogin;
                }
                if (accountRequested) {
                    return;
                }
                break;
            }
            // Stores memberNumber, then the locally saved registered flag picks the route. True
            // starts the push check and opens main; false requests USER_INFO and returns early.
            case 30: {
                MemberResponse accountGetResponse = this.getRequestManager().accountData;
                // Starts true so that a null response, after its error dialog, still reaches the
                // cancel-and-hide tail.
                boolean registered = true;
                if (accountGetResponse == null) {
                    Logger.log("JsonAccountGetEntity null");
                    this.showErrorDialog(-99);
                } else {
                    String memberNumber = accountGetResponse.memberNumber;
                    PreferenceStore preferences = this.getPreferences();
                    SharedPreferences.Editor editor = preferences.editPrefs();
                    editor.putString("key_pref_member_number", memberNumber);
                    preferences.commitEditor(editor);
                    PreferenceStore store = PreferenceStore.getInstance(this.requireContext());
                    registered = store.isUserInfoRegistered();
                    if (!registered) {
                        ArrayList<HttpRequestManager.RequestType> list = new ArrayList<>();
                        list.add(HttpRequestManager.RequestType.USER_INFO);
                        HttpRequestManager userInfoManager = this.getRequestManager();
                        this.showProgress();
                        // A failed start only hides progress; the method still returns without
                        // cancelling requests.
                        if (!userInfoManager.startRequests(list)) {
                            this.hideProgress();
                        }
                    } else {
                        PushSettingIntentService.startPushSettingCheck(this.requireContext());
                        this.navigateToMain();
                    }
                }
                if (!registered) {
                    return;
                }
                break;
            }
            // Returns without cancelling requests or hiding progress.
            case 100:
                return;
            // Any unlisted code is shown as an error dialog by its value, then reaches the
            // cancel-and-hide tail.
            default:
                this.showErrorDialog(responseCode);
        }

        requestManager.cancelRequests();
        this.hideProgress();

    }

    @Override
    public final void onContentPause() {
        // Hides the soft keyboard whenever the content pauses.
        KeyboardUtils.hideKeyboard(this.requireContext(), this.getView());
    }

    /**
     * Validates the email first, then the password, and shows the matching error for the first one
     * that fails. Only when both pass are the credentials put on the shared manager and a single
     * LOGIN request started, with progress hidden again if the start fails.
     */
    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.login_button) {
            if (this.emailField != null && this.passwordField != null) {
                String email = this.emailField.getText().toString();
                String password = this.passwordField.getText().toString();
                if (!CommonUtils.isValidEmail(email)) {
                    this.showIncorrectEmailError();
                } else if (!CommonUtils.isValidPassword(password)) {
                    this.showIncorrectPasswordError();
                } else {
                    ArrayList<HttpRequestManager.RequestType> types = new ArrayList<>();
                    types.add(HttpRequestManager.RequestType.LOGIN);
                    HttpRequestManager manager = this.getRequestManager();
                    this.showProgress();
                    // The userId stored here is what the two-step auth hand-off later reads back
                    // from the manager.
                    manager.userId = email;
                    manager.password = password;
                    if (!manager.startRequests(types)) {
                        this.hideProgress();
                        Logger.log("HttpRequest.exec false");
                    }

                }
            } else {
                Logger.log("mEditEmail or mEditPassword null");
            }
        }
    }
}
