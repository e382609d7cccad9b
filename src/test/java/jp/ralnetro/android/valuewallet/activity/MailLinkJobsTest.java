package jp.ralnetro.android.valuewallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.AppTest;
import app.Host;
import app.ui.AccountRegisterFragment2;
import jp.co.kobebussan.android.gyomuca.R;

/** J54: links in the app's mails (register, mail change, password reset) open the login screens. */
public class MailLinkJobsTest extends AppTest {

    /** The intent Android builds when the user taps the link in a mail: the activity is found by its intent filter. */
    private static Intent tapped(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        return view.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
    }

    /** Opens the link and returns what LauncherActivityForMail started (null if nothing), checking it closed. */
    private static Intent open(String link) {
        Activity launcher = Host.launch(tapped(link));
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void j54RegisterLinkOpensAccountRegistrationWithCodeAndEmail() {
        Activity launcher = Host.launch(tapped("https://link.example/register?auth_code=A1B2C3&email=new@example.com"));
        assertEquals(LauncherActivityForMail.class, launcher.getClass());
        assertTrue(launcher.isFinishing());

        FragmentActivity login = Host.follow(launcher);
        assertEquals(LoginActivity.class, login.getClass());
        Fragment shown = login.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(AccountRegisterFragment2.class, shown.getClass());
        assertEquals("A1B2C3", shown.requireArguments().getString(LoginActivity.BUNDLE_KEY_AUTH_CODE));
        assertEquals("new@example.com", shown.requireArguments().getString(LoginActivity.BUNDLE_KEY_EMAIL));
    }

    @Test
    public void j54MailChangeAndPasswordResetLinksPickTheirScreens() {
        Intent mailChange = open("https://link.example/mailChange?auth_code=M1&email=moved@example.com");
        assertEquals(LoginActivity.StartScreenType.ACCOUNT_MAIL_CHANGE,
                mailChange.getSerializableExtra(LoginActivity.BUNDLE_KEY_START_SCREEN_TYPE));
        assertEquals("M1", mailChange.getStringExtra(LoginActivity.BUNDLE_KEY_AUTH_CODE));
        assertEquals("moved@example.com", mailChange.getStringExtra(LoginActivity.BUNDLE_KEY_EMAIL));

        Intent reset = open("https://link.example/passwordReset?auth_code=R1&email=user@example.com");
        assertEquals(LoginActivity.StartScreenType.ACCOUNT_PASSWORD_RESET,
                reset.getSerializableExtra(LoginActivity.BUNDLE_KEY_START_SCREEN_TYPE));
        assertEquals("R1", reset.getStringExtra(LoginActivity.BUNDLE_KEY_AUTH_CODE));
    }

    @Test
    public void j54LinkWithoutCodeOrEmailOrWithAnUnknownPathJustCloses() {
        assertNull(open("https://link.example/register?email=new@example.com"));
        assertNull(open("https://link.example/passwordReset?auth_code=R1"));
        assertNull(open("https://link.example/campaign?auth_code=C1&email=user@example.com"));
    }
}
