/*
 * Shows a form for a four-digit auth code and sends it to the server. onCreateView reads the
 * request type, request token and mail address from the arguments, and cancels the activity if the
 * arguments or the token are missing. onClick checks the input and starts a SEND_AUTH_CODE request
 * with those fields. onApiResult then finishes with RESULT_OK, shows an error, or after repeated
 * mismatches shows a dialog that leads back to MainActivity. The fields set in onCreateView must
 * be in place before onClick reads them.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import app.api.response.ErrorInfo;
import app.http.HttpRequestManager;
import app.util.KeyboardUtils;
import app.log.Logger;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.BaseAppCompatActivity;

public final class SendAuthCodeFragment extends SecurityBaseFragment implements View.OnClickListener {

    /**
     * Each constant links the numeric type sent to the server with the string resources for the
     * title, guide, alert and code label. ACCOUNT has its own strings, while the other two share
     * the title, alert and label.
     */
    public enum RequestType {

        ACCOUNT(0, R.string.app_bar_title_send_auth_code_account,
                R.string.send_auth_code_guide_account_request,
                R.string.send_auth_code_alert_account_request,
                R.string.auth_code_of_account_request),

        PASSWORD_RESET(1, R.string.app_bar_title_send_auth_code,
                R.string.send_auth_code_guide_password_reset,
                R.string.send_auth_code_alert, R.string.auth_code),

        MAIL_ADDRESS_CHANGE(2, R.string.app_bar_title_send_auth_code,
                R.string.send_auth_code_guide_mail_address_change,
                R.string.send_auth_code_alert, R.string.auth_code),
        ;

        public final int typeCode;
        public final int appBarTitleRes;
        public final int guideTextRes;
        public final int alertTextRes;
        public final int authCodeLabelRes;

        RequestType(int typeCode, int appBarTitleRes, int guideTextRes, int alertTextRes, int authCodeLabelRes) {
            this.typeCode = typeCode;
            this.appBarTitleRes = appBarTitleRes;
            this.guideTextRes = guideTextRes;
            this.alertTextRes = alertTextRes;
            this.authCodeLabelRes = authCodeLabelRes;
        }
    }

    /**
     * Holds this default only until onCreateView replaces it with the value from the arguments.
     */
    public RequestType requestType = RequestType.ACCOUNT;

    public String requestToken;

    public String mailAddress;

    /**
     * Counts error-code-21 responses for this fragment instance. Nothing resets it, so the count
     * carries across attempts.
     */
    public int retryCount = 0;

    /**
     * Copies the fragment's arguments into the result intent, so the caller gets back the extras
     * it sent. Does nothing once the fragment is detached.
     */
    public final void finishWithResult(int resultCode) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent i = new Intent();
            Bundle args = getArguments();
            if (args != null) {
                i.putExtras(args);
            }
            activity.setResult(resultCode, i);
            activity.finish();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_auth_code, container, false);

        FragmentActivity activity = getActivity();
        if (activity instanceof BaseAppCompatActivity) {
            ((BaseAppCompatActivity) activity).setHomeUpEnabled(true);
        }

        FragmentActivity activity2 = getActivity();
        if (activity2 instanceof BaseAppCompatActivity) {
            ((BaseAppCompatActivity) activity2).setHomeIndicator(R.drawable.ic_ico_close);
        }

        Bundle extras = getArguments();
        if (extras == null) {
            finishWithResult(Activity.RESULT_CANCELED);
            return view;
        }

        // Callers must supply this extra, because later code reads the fields of requestType
        // directly.
        requestType = (RequestType) extras.getSerializable("BUNDLE_KEY_SEND_AUTH_CODE_REQUEST_TYPE");

        requestToken = extras.getString("BUNDLE_KEY_SEND_AUTH_CODE_REQUEST_TOKEN");
        // A missing or empty token cancels the screen, since onClick sends it as the request's
        // email field.
        if (TextUtils.isEmpty(requestToken)) {
            Logger.log("request token is empty.");
            finishWithResult(Activity.RESULT_CANCELED);
            return view;
        }

        // May stay null. It is used only as userId for ACCOUNT and PASSWORD_RESET.
        mailAddress = extras.getString("BUNDLE_KEY_SEND_AUTH_CODE_REQUEST_MAIL_ADDRESS", null);

        // タイトル表示のif文
        int appBarTitleRes = requestType.appBarTitleRes;
        FragmentActivity activity3 = getActivity();
        if (activity3 instanceof BaseAppCompatActivity) {
            String appBarTitle = getString(appBarTitleRes);
            ((BaseAppCompatActivity) activity3).setToolbarTitle(appBarTitle);
        }

        ((TextView) view.findViewById(R.id.guide)).setText(requestType.guideTextRes);
        ((TextView) view.findViewById(R.id.alertMessage)).setText(requestType.alertTextRes);
        // Only the commit button is wired here, and onClick ignores any other id.
        setClickListener(view.findViewById(R.id.commit), this);

        return view;
    }

    @Override
    public final void onContentPause() {
        KeyboardUtils.hideKeyboard(requireContext(), getView());
    }

    @Override
    public final void onApiResult(int statusCode, HttpRequestManager manager) {

        switch (statusCode) {

            // Status 51 finishes with RESULT_OK, returning the original arguments.
            case 51:
                finishWithResult(Activity.RESULT_OK);
                break;

            // Status 100 stops the requests and hides progress without showing a message.
            case 100:
                manager.cancelRequests();
                hideProgress();
                break;

            // Status -23 reads the server's error body. With no body, a generic error is shown.
            case -23: {
                ErrorInfo error = manager.getErrorResponse();
                if (error == null) {
                    String message = getString(R.string.http_error_other);
                    showErrorDialog(manager, message, null);
                    return;
                }

                switch (error.code) {

                    // Error 21 first increments the count. The 1st through 9th mismatch show a
                    // generic error and let the user retry. The 10th brings the count to 10 and
                    // instead shows a mismatch-over message naming the code label; closing that
                    // message goes to MainActivity.
                    case 21:
                        retryCount++;

                        if (retryCount < 10) {
                            String message = getString(R.string.http_error_other);
                            showErrorDialog(manager, message, null);
                            return;
                        }

                        int authCodeLabelRes = requestType.authCodeLabelRes;
                        String authCodeLabel = getString(authCodeLabelRes);
                        String message = getString(R.string.send_auth_code_mismatch_over_error_dialog_message, authCodeLabel);
                        showMessageDialog(message, new ResendDismissListener(this));
                        return;

                    default:
                        String message2 = getString(R.string.http_error_other);
                        showErrorDialog(manager, message2, null);
                }
                break;
            }

            // Status -99 cancels the requests, hides progress and shows the generic error through
            // the manager.
            case -99:
                manager.cancelRequests();
                hideProgress();
                String message3 = getString(R.string.http_error_other);
                showErrorDialog(manager, message3, null);
                break;

            // Any other status cancels the requests, hides progress and is passed unchanged to
            // showErrorDialog(int).
            default:
                manager.cancelRequests();
                hideProgress();
                showErrorDialog(statusCode);
                break;

        }
    }

    @Override
    public final void onClick(View v) {
        int viewId = v.getId();
        KeyboardUtils.hideKeyboard(requireContext(), v);

        switch (viewId) {

            case R.id.commit:
                View root = getView();
                if (root == null) {
                    return;
                }

                EditText valueView = root.findViewById(R.id.inputCode);
                String value = valueView.getText().toString();

                final boolean isOk;
                // Only the length is checked: "1234" is sent, while "123" or "12345" shows the
                // input error naming the code label. This check does not look at which characters
                // were typed.
                if (TextUtils.isEmpty(value) || value.length() != 4) {
                    isOk = false;
                    showMessageDialog(getString(R.string.send_auth_code_input_error_dialog_message, getString(requestType.authCodeLabelRes)), null);
                } else {
                    isOk = true;
                }

                if (isOk) {
                    ArrayList<HttpRequestManager.RequestType> types = new ArrayList<>();
                    types.add(HttpRequestManager.RequestType.SEND_AUTH_CODE);

                    HttpRequestManager requestManager = getRequestManager();
                    // typeCode is 0, 1 or 2, depending on the enum constant.
                    requestManager.authType = requestType.typeCode;
                    // ACCOUNT and PASSWORD_RESET send the mail address as userId, while
                    // MAIL_ADDRESS_CHANGE leaves the manager's userId as it was. The default
                    // branch returns without sending anything.
                    switch (requestType) {

                        case ACCOUNT:
                        case PASSWORD_RESET:
                            requestManager.userId = mailAddress;
                            break;

                        case MAIL_ADDRESS_CHANGE:
                            break;

                        default:
                            return;
                    }
                    // The request token goes into the email field and the typed code into
                    // emailAuthCode.
                    requestManager.email = requestToken;
                    requestManager.emailAuthCode = value;
                    // Progress appears only when startRequests reports that the request started.
                    if (requestManager.startRequests(types)) {
                        showProgress();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public final boolean onBackPressed() {
        // Back always cancels the activity, returning the arguments as the result, and then
        // reports false.
        finishWithResult(Activity.RESULT_CANCELED);
        return false;
    }
}
