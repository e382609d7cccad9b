/*
 * Password reset screen. The register button checks the new password and its confirmation, then
 * starts a single PASSWORD_RESET request using values taken from the fragment arguments.
 * onApiResult turns the result into a dialog: the server's message for a fixed set of error codes,
 * a generic error otherwise, and on code 35 a completion dialog handled by LogoutDismissListener.
 * Every branch then cancels requests and hides progress.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;

import app.api.response.ErrorInfo;
import app.http.HttpRequestManager;
import app.log.Logger;
import app.util.CommonUtils;
import jp.co.kobebussan.android.gyomuca.R;

public final class PasswordResetFragment extends AuthBaseFragment implements View.OnClickListener {
    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View viewInflate = layoutInflater.inflate(R.layout.fragment_login_password_reset, viewGroup, false);
        setNavigationVisible(true);
        setFinishAffinityOnBack(false);
        setTitleImageShown(false);
        setTitleRes(R.string.password_reset_title);
        setClickListener((Button) viewInflate.findViewById(R.id.register_button), this);
        return viewInflate;
    }

    @Override
    public final void onApiResult(int code, HttpRequestManager httpRequestManager) {
        // Code -17 carries an error body from the server, read from the request manager.
        if (code == -17) {
            ErrorInfo errorResponse = getRequestManager().getErrorResponse();
            if (errorResponse == null) {
                Logger.error("JsonErrorEntity null");
                // A missing error body is shown with the same generic -99 dialog used for unlisted
                // server codes.
                showErrorDialog(-99);
            } else {
                int errorCode = errorResponse.code;
                // These server error codes come with a message that is shown as it is
                if (errorCode == 2 || errorCode == 19 || errorCode == 900 || errorCode == 4 || errorCode == 5 || errorCode == 6 || errorCode == 13 || errorCode == 14) {
                    showMessageDialog(errorResponse.label, null);
                } else {
                    showErrorDialog(-99);
                }
            }
        } else if (code != 35) {
            showErrorDialog(code);
        } else {
            showMessageDialog(R.string.account_restoration_complete, new LogoutDismissListener(this));
        }
        // This runs after every branch above, including the success dialog.
        httpRequestManager.cancelRequests();
        hideProgress();
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.register_button) {
            View view2 = getView();
            String string = ((EditText) view2.findViewById(R.id.inputPassword)).getText().toString();
            // Both entries must pass isValidPassword and match exactly; any of the three failures
            // shows the same error.
            if (!CommonUtils.isValidPassword(string)) {
                showIncorrectPasswordError();
                return;
            }
            String string2 = ((EditText) view2.findViewById(R.id.inputPasswordCheck)).getText().toString();
            if (!CommonUtils.isValidPassword(string2)) {
                showIncorrectPasswordError();
                return;
            } else if (string.compareTo(string2) != 0) {
                showIncorrectPasswordError();
                return;
            } else {
                Bundle bundle = getArguments();
                // Without arguments nothing more happens: no progress is shown and no request is
                // made.
                if (bundle != null) {
                    String str = (String) bundle.getSerializable("BUNDLE_KEY_EMAIL");
                    String str2 = (String) bundle.getSerializable("BUNDLE_KEY_AUTH_CODE");
                    ArrayList<HttpRequestManager.RequestType> arrayList = new ArrayList<>();
                    arrayList.add(HttpRequestManager.RequestType.PASSWORD_RESET);
                    HttpRequestManager requestManager = getRequestManager();
                    showProgress();
                    // The request fields are set before startRequests is called; the password sent
                    // is the first entry, which was checked equal to the second.
                    requestManager.userId = str;
                    requestManager.password = string;
                    requestManager.email = str2;
                    if (!requestManager.startRequests(arrayList)) {
                        hideProgress();
                        Logger.error("HttpRequest.exec false");
                        return;
                    }
                }
            }
        }
    }
}
