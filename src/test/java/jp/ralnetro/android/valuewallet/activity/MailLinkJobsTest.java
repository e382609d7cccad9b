/*
 * Drives the mail links the app sends along the route Android takes when one is tapped. tapped
 * resolves a browsable VIEW intent to the activity whose filter accepts it. open launches that
 * activity, checks that LauncherActivityForMail handled the link and finished, and returns what it
 * started. tapMailTo launches that result as LoginActivity and checks which fragment fills the
 * container. Each flow test first posts a request so that a mail exists, then follows its link,
 * fills the form and checks the outcome through closeDialog, loggedIn or a fresh login. The last
 * test covers links the launcher rejects.
 */
package jp.ralnetro.android.valuewallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.appinvite.AppInviteReferral;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.AppTest;
import app.Host;
import app.garlevik.PreferenceStore;
import app.ui.AccountRegisterFormFragment;
import app.ui.EmailChangeLinkFragment;
import app.ui.PasswordResetFragment;
import jp.co.kobebussan.android.gyomuca.R;

/** J24 / J54: the link in the app's mails (register, password reset, mail change), tapped as Android would open it. */
public class MailLinkJobsTest extends AppTest {

    /** The intent Android builds when the user taps the link in a mail: the activity is found by its intent filter. */
    private static Intent tapped(String link) {
        // CATEGORY_BROWSABLE is added because a link tapped in a mail client arrives with it, so
        // only activities whose filter accepts browsable links can match.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolution goes through the package manager as a real tap does; if the manifest stops
        // declaring a matching filter, handler is null and the next line throws.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        // Setting the resolved class makes the intent explicit before it is launched.
        return view.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
    }

    /** Opens the link and returns what LauncherActivityForMail started (null if nothing), checking it closed. */
    private static Intent open(String link) {
        Activity launcher = Host.launch(tapped(link));
        // The launcher must be the mail-link activity, and it must finish itself after handing the
        // link on.
        assertEquals(LauncherActivityForMail.class, launcher.getClass());
        assertTrue(launcher.isFinishing());
        // This is null when the launcher started nothing, which the rejected-link test relies on.
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** Taps the link of the latest mail to the address and returns the login screen it opens, on the expected fragment. */
    private static LoginActivity tapMailTo(String email, Class<? extends Fragment> screen) {
        // There are two hops: the mail link opens the launcher, and the intent the launcher
        // started is then launched as the login screen.
        LoginActivity login = Host.launch(open(server.lastMailTo(email).link()));
        // The fragment in R.id.container shows which flow the link chose: registration, password
        // reset or mail change.
        assertEquals(screen, login.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        return login;
    }

    /** Closes the dialog shown last with its OK button and returns its message. */
    private static String closeDialog() {
        // The cast to the platform AlertDialog is needed to reach its buttons; a dialog of any
        // other class would throw here.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling after the OK click lets whatever the button runs finish before the caller
        // checks state.
        Host.settle();
        return message;
    }

    private static boolean loggedIn() {
        // This reads the login flag from the preference store, so it reflects what the
        // registration flow saved.
        return PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn();
    }

    @Test
    public void j54RegisterLinkFromTheMailMakesTheAccountAndLogsIn() throws Exception {
        // Posting account/request makes the server send the registration mail that tapMailTo then
        // follows.
        post("account/request", new JSONObject().put("email", "new@example.com"));
        LoginActivity login = tapMailTo("new@example.com", AccountRegisterFormFragment.class);
        // The address field must arrive prefilled from the link's email parameter.
        assertEquals("new@example.com", ((TextView) login.findViewById(R.id.inputAdress)).getText().toString());
        type(login, R.id.inputPassword, "newpass1");
        type(login, R.id.inputPasswordCheck, "newpass1");
        ((CheckBox) login.findViewById(R.id.checkboxTerms)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.checkboxPrivacy)).setChecked(true);
        // Once register is pressed with matching passwords and both boxes ticked, the account
        // exists, the user is logged in and the next screen started is SettingActivity.
        click(login, R.id.register_button);
        assertTrue(loggedIn());
        assertEquals(SettingActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j54PasswordResetLinkFromTheMailSetsTheNewPassword() throws Exception {
        // This request mails a reset link to an account that already exists.
        post("account/passwordResetRequest", new JSONObject().put("email", "tester@example.com"));
        LoginActivity login = tapMailTo("tester@example.com", PasswordResetFragment.class);
        type(login, R.id.inputPassword, "renewed1");
        type(login, R.id.inputPasswordCheck, "renewed1");
        click(login, R.id.register_button);
        // The completion message must be shown; closeDialog dismisses it and returns its text.
        assertEquals(login.getString(R.string.account_restoration_complete), closeDialog());
        // Logging in with the new password proves the server stored it.
        Host.logIn("tester@example.com", "renewed1");
    }

    @Test
    public void j54MailChangeLinkFromTheMailChangesTheAddress() throws Exception {
        Host.logIn("tester@example.com", "test1234");
        // The access token saved by the login authorises the mail-change request.
        String token = PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).getPrefs()
                .getString("key_pref_access_token", "");
        post("account/mailChangeRequest", new JSONObject().put("token", token).put("email", "moved@example.com"));
        // The link is mailed to the new address, so tapMailTo looks up mail sent there.
        LoginActivity login = tapMailTo("moved@example.com", EmailChangeLinkFragment.class);
        // This flow has no form: opening the fragment completes the change, so the message is
        // expected straight away.
        assertEquals(login.getString(R.string.account_setting_email_change_complete), closeDialog());
        // After the change, no device is recorded under the old address.
        assertNull(server.deviceOf("tester@example.com"));
        // The password is unchanged, so the new address with the old password must log in.
        Host.logIn("moved@example.com", "test1234");
    }

    @Test
    public void j54LinkWithoutCodeOrEmailOrWithAnUnknownPathJustCloses() {
        // A register link without auth_code, a reset link without email, and a link with both but
        // an unknown path each finish the launcher and start nothing.
        assertNull(open("https://link.example/register?email=new@example.com"));
        assertNull(open("https://link.example/passwordReset?auth_code=R1"));
        assertNull(open("https://link.example/campaign?auth_code=C1&email=user@example.com"));
        // an invitation that carries no deep link
        Activity launcher = Host.launch(AppInviteReferral.addReferralDataToIntent("invite-1", null,
                new Intent(RuntimeEnvironment.getApplication(), LauncherActivityForMail.class)));
        // An invitation with a null deep link is sent straight to LauncherActivityForMail, and it
        // too must close without starting anything.
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
