/*
 * Launches the Home screen against the stub server and checks four outcomes: a session the server
 * accepts through the stored token, a session the server no longer knows, no active network, and a
 * base address where nothing listens. Each case launches MainActivity afresh. It then reads the
 * result from the displayed views, the stored preferences and the latest alert dialog, so state
 * changed between launches shows in the second one.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.AppTest;
import app.Host;
import app.garlevik.PreferenceStore;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.MainActivity;

/**
 * The transport path as the Home screen drives it: HttpRequestManager → HttpService →
 * HttpRequestTask / HttpConnection → stub server → ResponseParser → local broadcast → the
 * screen's result hook; with the offline, HTTP-failure and session-wiping outcomes.
 */
public class TransportTest extends AppTest {

    /**
     * Builds a fresh Intent each call, so a relaunch picks up the server, network or property
     * change made just before it.
     */
    private static MainActivity launchHome() {
        return Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private static String errorShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert was ever shown or the latest one is no longer showing. This
        // lets an assertion tell no error apart from a particular message.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void loggedInRequestSendsStoredTokenAndWipedSessionClearsLogin() throws Exception {
        Host.logIn("tester@example.com", "test1234");
        SharedPreferences prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).getPrefs();
        MainActivity main = launchHome();
        // the server finds the tester's card only through the session the stored token names
        assertEquals("7,720円", ((TextView) main.findViewById(R.id.balanceTotal)).getText().toString());
        // Set to false here so that the later assertion proves the session wipe turns it back to
        // true.
        prefs.edit().putBoolean("key_pref_push_setting_required", false).commit();

        server.reset(); // the server forgets every session: the stored token is now unknown (code 2)
        main = launchHome();
        // After the relaunch, the token, member number and authority keys are all removed, the
        // push-setting flag is true again, and the generic error message is shown.
        assertFalse(PreferenceStore.getInstance(main).isLoggedIn());
        assertFalse(prefs.contains("key_pref_access_token"));
        assertFalse(prefs.contains("key_pref_member_number"));
        assertFalse(prefs.contains("key_pref_user_authority"));
        assertTrue(prefs.getBoolean("key_pref_push_setting_required", false));
        assertEquals(main.getString(R.string.http_error_other), errorShown());
    }

    @Test
    public void offlineAndHttpFailureShowTheirErrorsAndTheDefaultBanner() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored for the second half of the test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = launchHome();
        assertEquals(main.getString(R.string.http_error_connect), errorShown());
        // With no network the banner list holds a single page and its page indicator is hidden.
        assertEquals("only the bundled image", 1, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.indicator).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        System.setProperty("api.base", "http://127.0.0.1:1"); // nothing listens there
        main = launchHome();
        // With a network present but the connection failing, the other-error message is shown
        // instead of the connect-error one.
        assertEquals(main.getString(R.string.http_error_other), errorShown());
    }
}
