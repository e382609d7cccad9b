/*
 * Drives the account screens of LoginActivity and SecurityActivity against the stub server and
 * checks the results. It types into fields and clicks buttons with the inherited helpers, then
 * checks the fragment in R.id.container, dialog messages, stored session keys and started
 * activities. The dialog helpers read Robolectric's record of shown dialogs, skip progress
 * dialogs, and close the top one through its positive button before Host.settle. Flows that cross
 * activities use Host.follow to get the started SecurityActivity, and returnResult to hand its
 * result back to the LoginActivity. Mailed codes are read from the stub server with
 * lastCodeSentTo.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.AppTest;
import app.Host;
import app.garlevik.PreferenceStore;
import app.garlevik.ShopRepository;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.LoginActivity;
import jp.ralnetro.android.valuewallet.activity.LoginActivity.StartScreenType;
import jp.ralnetro.android.valuewallet.activity.MainActivity;
import jp.ralnetro.android.valuewallet.activity.SecurityActivity;
import jp.ralnetro.android.valuewallet.activity.SettingActivity;
import ui.AccountRestorationFragment;
import ui.LoginMenuFragment;

/** Account jobs J20-J26 (mail links: MailLinkJobsTest): login menu, log in, two-step mail auth, register, password reset, restoration. */
public class AccountJobsTest extends AppTest {

    /**
     * The text the tests expect whenever the server refuses an email and password pair, compared
     * as plain text.
     */
    private static final String WRONG_LOGIN = "メールアドレスまたはパスワードが正しくありません。";

    /**
     * The start type picks the first fragment. j20 shows that extras without it open the menu.
     */
    private static LoginActivity openLogin(StartScreenType type) {
        return Host.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.BUNDLE_KEY_START_SCREEN_TYPE, type));
    }

    /**
     * Each step of these activities is the fragment in R.id.container, so its class tells which
     * step is on screen.
     */
    private static Fragment screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static PreferenceStore prefs() {
        return PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The dialogs showing, progress dialogs aside, the top one last. */
    private static List<Dialog> showing() {
        // Filters a copy, so Robolectric's record is left as it is. Dialogs that are dismissed or
        // are progress dialogs are dropped.
        List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
        shown.removeIf(d -> !d.isShowing() || d instanceof ProgressDialog);
        return shown;
    }

    /** The dialog on top (progress dialogs aside). */
    private static AlertDialog dialog() {
        List<Dialog> shown = showing();
        if (shown.isEmpty()) {
            throw new AssertionError("no dialog shown");
        }
        // The newest shown dialog is last. The cast fails the test if the top dialog is not an
        // AlertDialog.
        return (AlertDialog) shown.get(shown.size() - 1);
    }

    /** Closes the dialog on top with its OK button and returns its message. */
    private static String closeDialog() {
        AlertDialog dialog = dialog();
        // The message is read before the click because the click closes the dialog. String.valueOf
        // turns a null message into the text "null" instead of throwing.
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        return message;
    }

    /** The class of the last activity {@code from} started (system screens such as the permission request aside). */
    private static String startedClass(Activity from) {
        // Takes started intents one by one and returns the first that names a component, skipping
        // implicit ones such as the permission request. Null means none named a component. The
        // intents it reads are consumed, so a second call does not see them again.
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
            if (next.getComponent() != null) {
                return next.getComponent().getClassName();
            }
        }
        return null;
    }

    /** Hands the result the finished {@code from} set to the activity that started it for a result. */
    private static void returnResult(Activity from, Activity to) {
        // to must have a pending start for a result, or request is null and the next line throws.
        // receiveResult passes from's result code and data to to's result handling.
        ShadowActivity.IntentForResult request = shadowOf(to).peekNextStartedActivityForResult();
        shadowOf(to).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        Host.settle();
    }

    /** Log-in screen after sending the email and password. */
    private static LoginActivity logIn(String email, String password) {
        LoginActivity login = openLogin(StartScreenType.LOGIN);
        type(login, R.id.inputAdress, email);
        type(login, R.id.inputPassword, password);
        click(login, R.id.login_button);
        // Returns right after the click, leaving callers to check the dialog, the stored session
        // or the started activity.
        return login;
    }

    /** The two-step screen the login of user@example.com opens. */
    private static SecurityActivity twoStep() {
        SecurityActivity security = Host.follow(logIn("user@example.com", "pass1234"));
        assertTrue(screen(security) instanceof TwoStepAuthFragment);
        return security;
    }

    /** The mailed-code screen of the register flow, opened for a result by the register screen. */
    private static SecurityActivity registerCodeScreen(LoginActivity login, String email) {
        type(login, R.id.inputAdress, email);
        click(login, R.id.register_button);
        // The mail-sent confirmation must be closed with OK before the code screen is started,
        // which Host.follow then returns.
        assertEquals(login.getString(R.string.account_request_mail_send_complete_dialog_message), closeDialog());
        return Host.follow(login);
    }

    @Test
    public void j20LoginMenuLeadsToLogInRegisterForgottenPasswordAndRestoration() {
        LoginActivity menu = openLogin(StartScreenType.MENU);
        assertTrue(screen(menu) instanceof LoginMenuFragment);
        // buttons and screens pair by index. After each click, back must return to the menu before
        // the next button is tried.
        int[] buttons = {R.id.login_button, R.id.register_button, R.id.password_reset_button, R.id.account_restoration_button};
        Class<?>[] screens = {LoginFragment.class, AccountRequestFragment.class, PasswordResetRequestFragment.class,
                AccountRestorationFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            click(menu, buttons[i]);
            assertEquals(screens[i], screen(menu).getClass());
            menu.onBackPressed();
            Host.settle();
            assertTrue(screen(menu) instanceof LoginMenuFragment);
        }
        // extras without the start type open the menu too
        LoginActivity mailOnly = Host.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.BUNDLE_KEY_EMAIL, "user@example.com"));
        assertTrue(screen(mailOnly) instanceof LoginMenuFragment);
    }

    @Test
    public void j21LogInWithPasswordStoresSessionFetchesAccountAndSavesFavouriteShops() {
        LoginActivity login = logIn("tester@example.com", "test1234");
        assertTrue(prefs().isLoggedIn());
        // The tester's login stores member number 1000000001 and authority 2, finds the profile
        // complete, saves favourite shop 101 and then starts MainActivity.
        assertEquals("1000000001", prefs().getPrefs().getString("key_pref_member_number", null));
        assertEquals(2, prefs().getPrefs().getInt("key_pref_user_authority", 0));
        assertTrue("profile fetched and complete", prefs().isUserInfoRegistered());
        assertEquals(Set.of(101L), ShopRepository.getInstance(login).loadFavoriteShopIds());
        assertEquals(MainActivity.class.getName(), startedClass(login));
    }

    @Test
    public void logInRefusesEmptyOrMalformedEmailAndShowsTheServersMessageForAWrongPassword() {
        LoginActivity login = logIn("", "test1234");
        assertEquals(login.getString(R.string.error_incorrect_email), closeDialog());
        // An address with no dot after the at sign is refused with the same message as an empty
        // one.
        type(login, R.id.inputAdress, "tester@example");
        click(login, R.id.login_button);
        assertEquals(login.getString(R.string.error_incorrect_email), closeDialog());
        type(login, R.id.inputAdress, "tester@example.com");
        type(login, R.id.inputPassword, "wrong-password");
        click(login, R.id.login_button);
        // The wrong password brings the WRONG_LOGIN text, with no session stored and no app screen
        // started.
        assertEquals(WRONG_LOGIN, closeDialog());
        assertFalse(prefs().isLoggedIn());
        assertNull(startedClass(login));
    }

    @Test
    public void j22TwoStepMailCodeLetsTheUserIn() {
        SecurityActivity security = twoStep();
        assertFalse("no session before the code", prefs().isLoggedIn());
        // The code comes from the stub server's mail to that address, so the test does not depend
        // on a fixed value.
        type(security, R.id.inputCode, server.lastCodeSentTo("user@example.com"));
        click(security, R.id.commit);
        assertTrue(prefs().isLoggedIn());
        assertEquals("1000000002", prefs().getPrefs().getString("key_pref_member_number", null));
        // This account gets authority 1 and two favourite shops, 102 and 201.
        assertEquals(1, prefs().getPrefs().getInt("key_pref_user_authority", 0));
        assertEquals(Set.of(102L, 201L), ShopRepository.getInstance(security).loadFavoriteShopIds());
        assertEquals(MainActivity.class.getName(), startedClass(security));
    }

    @Test
    public void twoStepRefusesShortAndWrongCodesAndResendMailsANewOne() {
        SecurityActivity security = twoStep();
        type(security, R.id.inputCode, "123");
        click(security, R.id.commit);
        assertEquals(security.getString(R.string.two_step_auth_code_input_error_dialog_message), closeDialog());

        String code = server.lastCodeSentTo("user@example.com");
        // Picks a code sure to differ from the sent one: 1111 when the sent code is 0000,
        // otherwise 0000.
        type(security, R.id.inputCode, code.equals("0000") ? "1111" : "0000");
        click(security, R.id.commit);
        assertEquals("認証コードが一致しません。", closeDialog());
        assertFalse(prefs().isLoggedIn());

        // Resend asks for confirmation first. The outbox must then grow by exactly one mail, and
        // the newest code must log the user in.
        int mails = server.outbox().size();
        click(security, R.id.resendCode);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(mails + 1, server.outbox().size());
        type(security, R.id.inputCode, server.lastCodeSentTo("user@example.com"));
        click(security, R.id.commit);
        assertTrue(prefs().isLoggedIn());
    }

    @Test
    public void twoStepTooManyWrongCodesShowsOneDialogThatReturnsToLogin() {
        SecurityActivity security = twoStep();
        String wrong = server.lastCodeSentTo("user@example.com").equals("0000") ? "1111" : "0000";
        // Each of four wrong codes gives an error that is closed before the next try. The fifth
        // must leave exactly one dialog showing, and its OK leads back to LoginActivity without a
        // session.
        for (int i = 0; i < 4; i++) {
            type(security, R.id.inputCode, wrong);
            click(security, R.id.commit);
            closeDialog();
        }
        type(security, R.id.inputCode, wrong);
        click(security, R.id.commit);
        assertEquals(1, showing().size());
        assertEquals("認証コードの有効期限が切れたか、入力回数の上限に達しました。", closeDialog());
        assertEquals(LoginActivity.class.getName(), startedClass(security));
        assertFalse(prefs().isLoggedIn());
    }

    @Test
    public void j23RegisterByMailedCodeThenDeviceUpdateOpensMemberRegistration() {
        LoginActivity login = openLogin(StartScreenType.REGISTER);
        // The register button mails a code and opens the code screen for a result. The code sets
        // RESULT_OK, which returnResult hands to the login activity.
        SecurityActivity code = registerCodeScreen(login, "new@example.com");
        assertTrue(screen(code) instanceof SendAuthCodeFragment);
        type(code, R.id.inputCode, server.lastCodeSentTo("new@example.com"));
        click(code, R.id.commit);
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
        returnResult(code, login);

        assertTrue(screen(login) instanceof AccountRegisterFormFragment);
        assertEquals("new@example.com", ((TextView) login.findViewById(R.id.inputAdress)).getText().toString());
        // The form opens with the verified address filled in and its register button disabled
        // until passwords and both check boxes are set.
        assertFalse(login.findViewById(R.id.register_button).isEnabled());
        type(login, R.id.inputPassword, "newpass1");
        type(login, R.id.inputPasswordCheck, "newpass1");
        ((CheckBox) login.findViewById(R.id.checkboxTerms)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.checkboxPrivacy)).setChecked(true);
        click(login, R.id.register_button);

        assertTrue(prefs().isLoggedIn());
        // The push-setting flag is stored as false, and the next screen is SettingActivity with
        // MEMBER_REGISTER as its start type.
        assertFalse("device updated", prefs().getPrefs().getBoolean("key_pref_push_setting_required", true));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SettingActivity.SettingScreen.MEMBER_REGISTER, next.getSerializableExtra("BUNDLE_KEY_START_SCREEN_TYPE"));
    }

    @Test
    public void registerRefusesATakenEmailAndMismatchedPasswords() {
        LoginActivity login = openLogin(StartScreenType.REGISTER);
        type(login, R.id.inputAdress, "tester@example.com");
        click(login, R.id.register_button);
        assertEquals("このメールアドレスは既に登録されています。", closeDialog());

        // Opens the form directly from extras with an auth code and address, reaching the password
        // check without going through a mailed code. The two passwords differ, so the
        // incorrect-password message is shown.
        LoginActivity link = Host.launch(new Intent(login, LoginActivity.class)
                .putExtra(LoginActivity.BUNDLE_KEY_START_SCREEN_TYPE, StartScreenType.ACCOUNT_REGISTER)
                .putExtra(LoginActivity.BUNDLE_KEY_AUTH_CODE, "x").putExtra(LoginActivity.BUNDLE_KEY_EMAIL, "new@example.com"));
        type(link, R.id.inputPassword, "newpass1");
        type(link, R.id.inputPasswordCheck, "newpass2");
        ((CheckBox) link.findViewById(R.id.checkboxTerms)).setChecked(true);
        ((CheckBox) link.findViewById(R.id.checkboxPrivacy)).setChecked(true);
        click(link, R.id.register_button);
        assertEquals(link.getString(R.string.error_incorrect_password), closeDialog());
        assertFalse(prefs().isLoggedIn());
    }

    @Test
    public void mailedCodeScreenRefusesShortAndWrongCodesAndBackReturnsCancelled() {
        LoginActivity login = openLogin(StartScreenType.REGISTER);
        SecurityActivity code = registerCodeScreen(login, "new@example.com");
        String label = code.getString(R.string.auth_code_of_account_request);
        type(code, R.id.inputCode, "123");
        click(code, R.id.commit);
        // The short-code message is formatted with this screen's code label.
        assertEquals(code.getString(R.string.send_auth_code_input_error_dialog_message, label), closeDialog());
        String sent = server.lastCodeSentTo("new@example.com");
        type(code, R.id.inputCode, sent.equals("0000") ? "1111" : "0000");
        click(code, R.id.commit);
        assertEquals("認証コードが一致しません。", closeDialog());

        // Back finishes the code screen with RESULT_CANCELED and starts no screen. Given that
        // result, the login activity stays on the request fragment.
        code.onBackPressed();
        Host.settle();
        assertTrue(code.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(code).getResultCode());
        assertNull("no restart of the main screen", startedClass(code));
        returnResult(code, login);
        assertTrue(screen(login) instanceof AccountRequestFragment);
    }

    @Test
    public void j25ForgottenPasswordIsResetByMailedCodeThenOnlyTheNewOneLogsIn() {
        LoginActivity login = openLogin(StartScreenType.MENU);
        click(login, R.id.password_reset_button);
        // The reset request shows no password field. It sends the address with the register button
        // of its own fragment.
        assertFalse("the reset request asks for the address alone", login.findViewById(R.id.inputPassword).isShown());
        type(login, R.id.inputAdress, "tester@example.com");
        click(login, R.id.register_button);
        assertEquals(login.getString(R.string.password_reset_mail_send_complete_dialog_message), closeDialog());
        SecurityActivity code = Host.follow(login);
        type(code, R.id.inputCode, server.lastCodeSentTo("tester@example.com"));
        click(code, R.id.commit);
        returnResult(code, login);

        assertTrue(screen(login) instanceof PasswordResetFragment);
        type(login, R.id.inputPassword, "renewed1");
        type(login, R.id.inputPasswordCheck, "renewed1");
        click(login, R.id.register_button);
        // Saving the new password shows the completion message and starts LoginActivity again.
        assertEquals(login.getString(R.string.account_restoration_complete), closeDialog());
        assertEquals(LoginActivity.class.getName(), startedClass(login));

        // The old password is now refused; Host.logIn then logs in with the new one.
        logIn("tester@example.com", "test1234");
        assertEquals(WRONG_LOGIN, closeDialog());
        assertFalse(prefs().isLoggedIn());
        Host.logIn("tester@example.com", "renewed1");
    }

    @Test
    public void passwordResetRequestShowsTheServersMessageForAnUnknownEmail() {
        LoginActivity login = openLogin(StartScreenType.MENU);
        click(login, R.id.password_reset_button);
        type(login, R.id.inputAdress, "nobody@example.com");
        click(login, R.id.register_button);
        assertEquals("このメールアドレスの会員は登録されていません。", closeDialog());
        // A refused reset request starts no screen.
        assertNull(startedClass(login));
    }

    @Test
    public void j26AccountRestorationBringsBackAWithdrawnAccount() throws Exception {
        // the account leaves straight at the server (leaving is the settings screen's job)
        String token = post("account/login", new JSONObject().put("email", "tester@example.com")
                .put("password", "test1234")).getJSONObject("value").getString("token");
        // The leave request uses the token from a direct login, so the account is withdrawn
        // without going through any screen.
        assertTrue(post("account/leave", new JSONObject().put("token", token)).getBoolean("result"));

        LoginActivity login = openLogin(StartScreenType.MENU);
        click(login, R.id.account_restoration_button);
        // Restoration, unlike the reset request, shows the password field. A wrong password brings
        // WRONG_LOGIN, the right one the success message, and then the login fragment replaces the
        // form.
        assertTrue(login.findViewById(R.id.inputPassword).isShown());
        type(login, R.id.inputAdress, "tester@example.com");
        type(login, R.id.inputPassword, "test0000");
        click(login, R.id.register_button);
        assertEquals(WRONG_LOGIN, closeDialog());
        type(login, R.id.inputPassword, "test1234");
        click(login, R.id.register_button);
        assertEquals(login.getString(R.string.account_restoration_success), closeDialog());
        assertTrue(screen(login) instanceof LoginFragment);

        // A normal login after restoration must store a session again.
        type(login, R.id.inputAdress, "tester@example.com");
        type(login, R.id.inputPassword, "test1234");
        click(login, R.id.login_button);
        assertTrue(prefs().isLoggedIn());
    }
}
