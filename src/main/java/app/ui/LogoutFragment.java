/*
 * Settings screen that logs the user out. A button click starts a single LOGOUT request. The
 * result callback either reports a failure or, on code 15, marks the favorite shop as recovered,
 * removes the stored login keys and shows a completion dialog. Dismissing that dialog restarts the
 * main activity through RestartMainListener.
 */
package app.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.http.HttpRequestManager;
import app.garlevik.PreferenceStore;
import jp.co.kobebussan.android.gyomuca.R;

public final class LogoutFragment extends SettingBaseFragment implements View.OnClickListener {
    @Override
    public final void onResume() {
        super.onResume();
        refreshScreen();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View viewInflate = layoutInflater.inflate(R.layout.fragment_setting_logout, viewGroup, false);
        setHomeAsUpIndicator(R.drawable.ic_ico_arrow_left);
        Bundle bundle2 = getArguments();
        // Without arguments the view is returned before the title and the click listener are set,
        // so the logout button does not react.
        if (bundle2 == null) {
            return viewInflate;
        }
        setTitleText(bundle2.getString("BUNDLE_KEY_TITLE"));
        setClickListener(viewInflate.findViewById(R.id.logoutButton), this);
        return viewInflate;
    }

    @Override
    public final void onApiResult(int code, HttpRequestManager httpRequestManager) {
        // Code -5 shows the logout error message and returns without cancelling requests or hiding
        // progress.
        if (code == -5) {
            showMessageDialog(R.string.logout_error_dialog_message, null);
            return;
        }
        // Every code other than 15 ends in this block: 100 only cancels requests and hides
        // progress, and any other code also shows the error dialog for that code.
        if (code != 15) {
            if (code != 100) {
                httpRequestManager.cancelRequests();
                hideProgress();
                showErrorDialog(code);
                return;
            } else {
                httpRequestManager.cancelRequests();
                hideProgress();
                return;
            }
        }
        // Only code 15 reaches this point, so the preferences change only after that result.
        PreferenceStore.getInstance(requireContext()).markFavoriteShopRecovered();
        clearUserState();
        showMessageDialog(R.string.logout_complete_dialog_message, new RestartMainListener(this));
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.logoutButton) {
            ArrayList<HttpRequestManager.RequestType> arrayList = new ArrayList<>();
            arrayList.add(HttpRequestManager.RequestType.LOGOUT);
            HttpRequestManager requestManager = getRequestManager();
            showProgress();
            // A false return means nothing was started, so the progress shown just before is
            // hidden again; on true it stays until onApiResult.
            if (!requestManager.startRequests(arrayList)) {
                hideProgress();
            }
        }
    }

    /**
     * Removes the login keys stored on this device.
     */
    public final void clearUserState() {
        PreferenceStore store = PreferenceStore.getInstance(requireContext());
        SharedPreferences.Editor editor = store.editPrefs();
        editor.remove("key_pref_access_token");
        editor.remove("key_pref_member_number");
        editor.remove("key_pref_user_authority");
        editor.remove("key_pref_user_info_registered");
        // The four removals are applied together when the store commits the editor.
        store.commitEditor(editor);
    }
}
