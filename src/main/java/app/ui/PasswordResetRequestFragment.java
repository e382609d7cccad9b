/*
 * Password reset request screen. Pressing the button validates the typed address, stores it as the
 * request manager's userId and starts a PASSWORD_RESET_REQUEST. Its result arrives in onApiResult,
 * where a 34 response shows a mail-sent dialog whose listener carries the returned auth code and
 * the stored address. A later result with request code 101 and RESULT_OK makes onActivityResult
 * forward the returned token and address to the login screen's password reset step. onClick has to
 * run before the 34 branch, because that branch reads the address back from userId.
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

import app.api.response.PasswordResetRequestResponse;
import app.http.HttpRequestManager;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.LoginActivity;
import app.util.KeyboardUtils;
import app.log.Logger;
import app.util.CommonUtils;

public final class PasswordResetRequestFragment extends AuthBaseFragment implements View.OnClickListener {
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is this screen's request code. Only an Activity.RESULT_OK (-1) result with data
        // continues to the reset screen.
        if (requestCode != 101) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            // getStringExtra yields null for a missing extra, so either value may reach the bundle
            // as null.
            String token = data.getStringExtra("BUNDLE_KEY_SEND_AUTH_CODE_REQUEST_TOKEN");
            String mailAddress = data.getStringExtra("BUNDLE_KEY_SEND_AUTH_CODE_REQUEST_MAIL_ADDRESS");
            Bundle bundle = new Bundle();
            // The token is passed on under the auth-code key the reset screen reads.
            bundle.putString("BUNDLE_KEY_AUTH_CODE", token);
            bundle.putString("BUNDLE_KEY_EMAIL", mailAddress);
            this.showLoginScreen(LoginActivity.StartScreenType.ACCOUNT_PASSWORD_RESET, bundle);
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_account_restoration, container, false);
        // Set to false here, while the email link screen passes true.
        this.setFinishAffinityOnBack(false);
        this.setNavigationVisible(true);
        this.setTitleImageShown(false);
        this.setTitleRes(R.string.password_reset_title);
        // This fragment is the button's listener, so taps come to its onClick, which checks the
        // id.
        this.setClickListener(((Button) view.findViewById(R.id.register_button)), this);
        return view;
    }

    @Override
    public final void onDestroyContentView() {
    }

    /**
     * Every branch ends by cancelling the requests and hiding loading.
     */
    @Override
    public final void onApiResult(int responseCode, HttpRequestManager requestManager) {
        switch (responseCode) {
            case -99:
                // -99 uses the variant that takes the manager and the generic other-error text.
                this.showErrorDialog(requestManager, this.getString(R.string.http_error_other), null);
                break;
            case -16:
                HttpRequestManager httpManager = this.getRequestManager();
                // Without a parsed error body, this falls back to the generic -99 handling.
                if (httpManager.getErrorResponse() == null) {
                    Logger.log("JsonErrorEntity null");
                    this.showErrorDialog(-99);
                } else {
                    // With an error body present, the same dialog call as for -99 is made.
                    this.showErrorDialog(httpManager, this.getString(R.string.http_error_other), null);
                }
                break;
            case 34:
                httpManager = this.getRequestManager();
                PasswordResetRequestResponse response = httpManager.passwordResetResult;

                // A 34 with no parsed response is treated as -99.
                if (response == null) {
                    Logger.log("JsonAccountPasswordResetRequestEntity null");
                    this.showErrorDialog(-99);
                } else {
                    String authCode = response.authCode;
                    // userId is the address stored in onClick before the request started.
                    String email = httpManager.userId;
                    // The listener keeps the returned auth code and the address for use when the
                    // dialog is closed.
                    PasswordResetDismissListener listener = new PasswordResetDismissListener(this, authCode, email);
                    this.showMessageDialog(R.string.password_reset_mail_send_complete_dialog_title, R.string.password_reset_mail_send_complete_dialog_message, listener);
                }
                break;
            // Any other code, 100 included, goes to the common error dialog.
            default:
                this.showErrorDialog(responseCode);
        }

        // Cancelling happens after whichever branch ran, so no request is left running once a
        // result arrives.
        requestManager.cancelRequests();
        this.hideProgress();
    }

    @Override
    public final void onContentPause() {
        // The keyboard is hidden on pause so it is not left open after leaving the screen.
        KeyboardUtils.hideKeyboard(this.requireContext(), this.getView());
    }

    /**
     * An invalid address shows an error and sends no request. Loading is shown before starting and
     * hidden again if the start fails.
     */
    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.register_button) {
            EditText emailField = (EditText) this.getView().findViewById(R.id.inputAdress);
            String inputAddr = emailField.getText().toString();
            // Validation is CommonUtils.isValidEmail on the raw field text, with no trimming.
            if (!CommonUtils.isValidEmail(inputAddr)) {
                this.showIncorrectEmailError();
            } else {
                ArrayList<HttpRequestManager.RequestType> requestTypes = new ArrayList<>();
                requestTypes.add(HttpRequestManager.RequestType.PASSWORD_RESET_REQUEST);
                HttpRequestManager manager = this.getRequestManager();
                this.showProgress();
                manager.userId = inputAddr;
                if (!manager.startRequests(requestTypes)) {
                    this.hideProgress();
                    Logger.log("HttpRequest.exec false");
                }

            }
        }
    }
}
