/*
 * Base for fragments in the security flow. It places them in the container view, reads the login
 * email from SecurityActivity, and can restart the app at MainActivity with a fresh task.
 */
package app.ui;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.MainActivity;
import jp.ralnetro.android.valuewallet.activity.SecurityActivity;

public abstract class SecurityBaseFragment extends BaseFragment {

    public final void goToMainActivity() {
        Intent i = new Intent(requireContext(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK drops every activity in the current task, so pressing
        // back on MainActivity does not reopen the security screens.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /**
     * Returns null when the host is not a SecurityActivity.
     */
    public final String getSecurityToken() {
        String string = null;

        FragmentActivity activity = getActivity();
        if (activity instanceof SecurityActivity) {
            SecurityActivity securityActivity = (SecurityActivity) activity;
            // Reads loginEmail while holding the activity's monitor, so it lines up with any
            // writer that also synchronizes on the activity.
            synchronized (securityActivity) {
                string = securityActivity.loginEmail;
            }
        }

        return string;
    }

    @Override
    public final int getContainerId() {
        return R.id.container;
    }
}
