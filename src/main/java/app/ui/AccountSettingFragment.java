/*
 * Shows the account settings screen: a logged-in user gets a layout with email and password rows
 * plus a request for account data, and anyone else gets a disabled-function layout. The fetched
 * data arrives in onApiResult, which fills the email row from the request manager's accountData.
 * Tapping either row opens the matching setting screen with a title in its bundle.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import app.api.response.MemberResponse;
import app.http.HttpRequestManager;
import app.garlevik.PreferenceStore;
import app.log.Logger;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.SettingActivity;

public final class AccountSettingFragment extends SettingBaseFragment implements View.OnClickListener {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title comes from the caller's arguments, under the same key that onClick puts into
        // the bundles it passes on; without arguments setTitleText is not called.
        if (getArguments() != null) {
            setTitleText(getArguments().getString("BUNDLE_KEY_TITLE"));
        }

        setHomeAsUpIndicator(R.drawable.ic_ico_arrow_left);

        View layout;

        // Only the logged-in branch starts a network request; the disabled layout has no rows to
        // fill.
        if (PreferenceStore.getInstance(requireContext()).isLoggedIn()) {
            // ログイン済み
            layout = inflater.inflate(R.layout.fragment_setting_account, container, false);
            if (layout != null) {
                TextView email = layout.findViewById(R.id.adress);
                setClickListener(email, this);

                TextView password = layout.findViewById(R.id.password);
                setClickListener(password, this);
            }

            ArrayList<HttpRequestManager.RequestType> requests = new ArrayList<>();
            requests.add(HttpRequestManager.RequestType.ACCOUNT_GET);

            HttpRequestManager httpRequests = getRequestManager();
            httpRequests.userId = "";

            // Progress is shown before starting; if startRequests reports false, progress is
            // hidden here rather than left waiting for a result.
            showProgress();
            if (!httpRequests.startRequests(requests)) {
                hideProgress();
                Logger.log("HttpRequest.exec false");
            }

        } else {
            // 未ログイン
            layout = inflater.inflate(R.layout.fragment_disabled_function, container, false);
        }
        return layout;
    }

    @Override
    public final void onApiResult(int requestType, HttpRequestManager httpRequests) {
        switch (requestType) {
        case 30:
            // Reads the account data from the fragment's own request manager rather than from the
            // httpRequests argument; when it is null an error dialog is shown with -99 as its
            // code.
            MemberResponse entity = getRequestManager().accountData;
            if (entity == null) {
                Logger.log("JsonAccountGetEntity null");
                showErrorDialog(-99);
            } else {
                // getView() is the layout returned by onCreateView, so the address row is looked
                // up there by id.
                TextView email = (TextView) getView().findViewById(R.id.adress);
                email.setText(entity.email);
            }
            break;
        // Cancels any remaining requests and hides the progress shown in onCreateView.
        case 100:
            httpRequests.cancelRequests();
            hideProgress();
            break;
        // Any other type is treated as a failure: progress is hidden and the request type itself
        // goes to showErrorDialog.
        default:
            hideProgress();
            showErrorDialog(requestType);
        }
    }

    @Override
    public final void onClick(View view) {
        Bundle bundle = new Bundle();

        // Both rows pass 0 as the last argument to openSettingDialog and differ only in the screen
        // and the title.
        switch (view.getId()) {
        case R.id.adress:
            bundle.putString("BUNDLE_KEY_TITLE", getString(R.string.account_setting_email_title));
            openSettingDialog(SettingActivity.SettingScreen.ACCOUNT_EMAIL, bundle, 0);
            break;
        case R.id.password:
            bundle.putString("BUNDLE_KEY_TITLE", getString(R.string.account_setting_password_title));
            openSettingDialog(SettingActivity.SettingScreen.ACCOUNT_PASSWORD, bundle, 0);
            break;
        }
    }
}
