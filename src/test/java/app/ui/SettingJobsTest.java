package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.AppTest;
import app.Host;
import app.garlevik.PreferenceStore;
import app.garlevik.ShopRepository;
import app.util.CommonUtils;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.LoginActivity;
import jp.ralnetro.android.valuewallet.activity.MainActivity;
import jp.ralnetro.android.valuewallet.activity.SecurityActivity;
import jp.ralnetro.android.valuewallet.activity.SettingActivity;
import jp.ralnetro.android.valuewallet.activity.SettingActivity.SettingScreen;

/** J27–J42: the settings screens, reached from MainActivity's settings menu. */
public class SettingJobsTest extends AppTest {

    /** Logs in, opens MainActivity and its settings menu item, and returns the settings screen. */
    private static SettingActivity openSettings() {
        Host.logIn("tester@example.com", "test1234");
        MainActivity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingActivity settings = Host.follow(main);
        // Drops the intents queued while the screens opened, so getNextStartedActivity later
        // returns only what the tested tap started; j40 expects it to be null.
        shadowOf(settings).clearNextStartedActivities();
        return settings;
    }

    /**
     * Items come in adapter order, and tests compare the result with List.equals, so the order of
     * the rows is part of what is checked.
     */
    private static List<SettingScreen> rows(SettingActivity settings) {
        ListView list = settings.findViewById(R.id.settingList);
        List<SettingScreen> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add((SettingScreen) list.getItemAtPosition(i));
        }
        return rows;
    }

    /** Taps the settings row of the screen, then settles. */
    private static void tapRow(SettingActivity settings, SettingScreen screen) {
        ListView list = settings.findViewById(R.id.settingList);
        // indexOf gives -1 when the screen is hidden for this login state, and the test fails with
        // the screen's name.
        int position = rows(settings).indexOf(screen);
        if (position < 0) {
            fail(screen + " is not listed");
        }
        // Settling after the click lets the fragment transaction and any server calls finish
        // before the caller reads views.
        shadowOf(list).performItemClick(position);
        Host.settle();
    }

    private static PreferenceStore store() {
        return PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
    }

    private static String token() {
        // The default "" is what a logged-out session reads.
        return store().getPrefs().getString("key_pref_access_token", "");
    }

    /** Asks the stub server directly, as the app would, with the given session token. */
    private static JSONObject ask(String path, String token) throws Exception {
        // The body holds only the token, so the server's answer shows the session's state apart
        // from the UI; j38 expects errorCode "2" after logout.
        return post(path, new JSONObject().put("token", token));
    }

    /** The message of the dialog shown last. */
    private static String dialogMessage() {
        // The latest dialog can be one that was already dismissed, so a dialog that is not showing
        // counts as no new dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            fail("no dialog is showing");
        }
        // getMessage gives a CharSequence; String.valueOf turns it into a String for assertEquals.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Taps OK on the dialog shown last, then settles. */
    private static void tapOk() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // It does not check that the dialog is showing, so tests call dialogMessage first to be
        // sure the expected dialog is up.
        Host.settle();
    }

    private static String text(Activity activity, int id) {
        // The cast also covers EditText fields, whose text is the typed input.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lays out the list and taps the row that shows the label, then settles. */
    private static void tapItem(Activity activity, int listId, String label) {
        RecyclerView list = activity.findViewById(listId);
        // A RecyclerView creates no children until it is measured and laid out, so a fixed 1080 by
        // 1920 pass is forced first; rows beyond that height are not searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // FIND_VIEWS_WITH_TEXT matches text that contains the label, ignoring case, so the
            // first row containing it is tapped.
            list.getChildAt(i).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                list.getChildAt(i).performClick();
                Host.settle();
                return;
            }
        }
        fail(label + " is not listed");
    }

    /** Settings → member info → change: the register screen, filled from the profile. */
    private static SettingActivity openMemberRegister() {
        SettingActivity settings = openSettings();
        tapRow(settings, SettingScreen.MEMBER_INFO);
        // The change button on the member info screen opens the register form already filled from
        // the profile.
        click(settings, R.id.changeButton);
        return settings;
    }

    /** Settings → account → the e-mail or password row. */
    private static SettingActivity openAccountRow(int row) {
        SettingActivity settings = openSettings();
        tapRow(settings, SettingScreen.ACCOUNT);
        // row is a view id on the account screen, either R.id.adress or R.id.password.
        click(settings, row);
        return settings;
    }

    @Test
    public void j27SettingsTopListsARowPerScreen() {
        SettingActivity settings = openSettings();
        // The full order for a logged-in tester; the logged-out test below expects the same list
        // without LOGOUT, ACCOUNT_LEAVE and TEST.
        assertEquals(List.of(SettingScreen.ACCOUNT, SettingScreen.MEMBER_INFO, SettingScreen.NOTIFICATION,
                SettingScreen.CARD_MERGE, SettingScreen.AGREEMENT, SettingScreen.PRIVACY_POLICY, SettingScreen.LICENSE,
                SettingScreen.LOGOUT, SettingScreen.ACCOUNT_LEAVE, SettingScreen.TEST, SettingScreen.APL_VERSION),
                rows(settings));
        tapRow(settings, SettingScreen.ACCOUNT);
        assertTrue(settings.getCurrentFragment() instanceof AccountSettingFragment);
    }

    @Test
    public void j28AccountShowsTheEmailFromTheServer() {
        SettingActivity settings = openSettings();
        tapRow(settings, SettingScreen.ACCOUNT);
        // The address shown is the one the tester logged in with.
        assertEquals("tester@example.com", text(settings, R.id.adress));
    }

    @Test
    public void j29ChangeEmailThroughTheMailedCodeThenTheNewEmailLogsIn() {
        SettingActivity settings = openAccountRow(R.id.adress);
        type(settings, R.id.inputAdress, "new@example.com");
        click(settings, R.id.register_button);
        // The first step only mails a code to the new address; the change is not complete yet.
        assertEquals(settings.getString(R.string.mail_address_change_mail_send_complete_dialog_message), dialogMessage());
        tapOk();

        // Robolectric does not start the code screen by itself, so the queued intent is taken and
        // SecurityActivity is launched from it.
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        SecurityActivity security = Host.launch(started.intent);
        // The code comes from the stub server's record of what it mailed to the new address.
        type(security, R.id.inputCode, server.lastCodeSentTo("new@example.com"));
        click(security, R.id.commit);
        assertTrue(security.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(security).getResultCode());
        // Hands SecurityActivity's result back to the settings screen, since Robolectric does not
        // link the two activities.
        shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(security).getResultIntent());
        Host.settle();
        assertEquals(settings.getString(R.string.account_setting_email_change_complete), dialogMessage());

        // A login with the new address is the final check that the server changed the e-mail.
        Host.logIn("new@example.com", "test1234");
    }

    @Test
    public void j30ChangePasswordAfterReAuthThenTheNewOneLogsIn() {
        SettingActivity settings = openAccountRow(R.id.password);
        // The current password is sent with the new one for re-authentication.
        type(settings, R.id.inputPassword, "test1234");
        type(settings, R.id.inputNewPassword, "newpass99");
        type(settings, R.id.inputCheckNewPassword, "newpass99");
        click(settings, R.id.register_button);
        assertEquals(settings.getString(R.string.account_setting_password_change_complete), dialogMessage());

        Host.logIn("tester@example.com", "newpass99");
    }

    @Test
    public void j31MemberInfoShowsTheProfileAndDeletesIt() {
        SettingActivity settings = openSettings();
        tapRow(settings, SettingScreen.MEMBER_INFO);
        // These are the seeded profile values of the tester.
        assertEquals("試験", text(settings, R.id.lastNameValue));
        assertEquals("1985.07.15", text(settings, R.id.birthdayValue));
        assertEquals(settings.getString(R.string.member_gender_male), text(settings, R.id.genderValue));
        assertEquals("三宮店", text(settings, R.id.favoriteShop));

        click(settings, R.id.deleteButton);
        assertEquals(settings.getString(R.string.member_info_delete_confirm_message), dialogMessage());
        tapOk();
        assertEquals(settings.getString(R.string.member_delete_complete_dialog_message), dialogMessage());
        tapOk();
        // After the delete, each profile field is shown empty and the delete button is disabled.
        int[] fields = {R.id.lastNameValue, R.id.zipValue, R.id.prefectureValue, R.id.cityValue, R.id.otherValue,
                R.id.birthdayValue, R.id.livingTogetherValue, R.id.favoriteShop};
        for (int field : fields) {
            assertEquals("nothing deleted is shown", "", text(settings, field));
        }
        assertFalse(settings.findViewById(R.id.deleteButton).isEnabled());
    }

    @Test
    public void j32NotificationRowOpensTheSystemSettingsOfThisApp() {
        SettingActivity settings = openSettings();
        tapRow(settings, SettingScreen.NOTIFICATION);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // The settings intent carries the package name under both the platform extra and the
        // "app_package" key.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", intent.getAction());
        assertEquals(settings.getPackageName(), intent.getStringExtra("android.provider.extra.APP_PACKAGE"));
        assertEquals(settings.getPackageName(), intent.getStringExtra("app_package"));
    }

    @Test
    public void j33EditMemberInfoWithThePostcodeLookup() {
        SettingActivity settings = openMemberRegister();
        assertEquals("試験", text(settings, R.id.inputLastName));
        assertEquals("1985.07.15", text(settings, R.id.inputBirthday));

        // A seven-digit postcode is looked up to fill prefecture, city and the rest of the
        // address.
        type(settings, R.id.inputZip, "6700012");
        click(settings, R.id.postcodeSearch);
        assertEquals("兵庫県", text(settings, R.id.inputPrefecture));
        assertEquals("姫路市", text(settings, R.id.inputCity));
        assertEquals("本町", text(settings, R.id.inputOther));
        // Register stays disabled until the checkbox is ticked.
        assertFalse(settings.findViewById(R.id.register).isEnabled());
        click(settings, R.id.checkbox);
        click(settings, R.id.register);
        assertEquals(settings.getString(R.string.member_register_complete_dialog_message), dialogMessage());
        tapOk();
        assertTrue(settings.getCurrentFragment() instanceof MemberInfoFragment);

        // Going back and reopening member info re-reads the profile, so the values checked are the
        // saved ones.
        settings.onBackPressed();
        Host.settle();
        tapRow(settings, SettingScreen.MEMBER_INFO);
        assertEquals("試験", text(settings, R.id.lastNameValue));
        assertEquals("6700012", text(settings, R.id.zipValue));
        assertEquals("姫路市", text(settings, R.id.cityValue));
    }

    @Test
    public void j34PrefectureSelectWritesTheChoiceBack() {
        SettingActivity settings = openMemberRegister();
        click(settings, R.id.inputPrefecture);
        assertTrue(settings.getCurrentFragment() instanceof PrefectureSelectFragment);
        ListView list = settings.findViewById(R.id.countryList);
        List<String> names = List.of(settings.getResources().getStringArray(R.array.prefecture));
        // The position comes from the prefecture string array, so the tap follows the resource's
        // order.
        shadowOf(list).performItemClick(names.indexOf("大阪府"));
        Host.settle();
        assertTrue(settings.getCurrentFragment() instanceof MemberRegisterFragment);
        assertEquals("大阪府", text(settings, R.id.inputPrefecture));
    }

    @Test
    public void j35FavouriteShopSelectThroughCategoriesAddsAShop() {
        SettingActivity settings = openMemberRegister();
        click(settings, R.id.favoriteShop);
        // Each tap goes one level down, prefecture then city, and then the shop list is shown.
        tapItem(settings, R.id.shopCategoryList, "大阪府");
        tapItem(settings, R.id.shopCategoryList, "大阪市");
        tapItem(settings, R.id.shopList, "梅田店");
        click(settings, R.id.settingButton);
        assertTrue(settings.getCurrentFragment() instanceof MemberRegisterFragment);
        // The new shop is appended after the shop already chosen, one per line.
        assertEquals("三宮店\n梅田店", text(settings, R.id.favoriteShop));
    }

    @Test
    public void j36CardMergeRefusesAWrongPinThenMovesThePoints() throws Exception {
        SettingActivity settings = openSettings();
        tapRow(settings, SettingScreen.CARD_MERGE);
        // The commit button stays disabled until the terms checkbox is ticked.
        assertFalse(settings.findViewById(R.id.commit_button).isEnabled());
        click(settings, R.id.checkboxTerms);
        type(settings, R.id.inputCardNo, "9000000000000037");
        type(settings, R.id.inputPinCode, "000000");
        click(settings, R.id.commit_button);
        // The server's message for a wrong PIN is shown as it is.
        assertEquals("カード番号またはPINコードが正しくありません。", dialogMessage());
        tapOk();

        type(settings, R.id.inputPinCode, "333333");
        click(settings, R.id.commit_button);
        assertEquals(settings.getString(R.string.setting_card_merge_success_dialog_message), dialogMessage());
        // The account now carries the merged card's number.
        assertEquals("9000000000000037", ask("card/info", token()).getJSONObject("value").getString("card_number"));
        // The expected 29 is written as 23 + 6, the two balances the merge adds together.
        assertEquals(23 + 6, ask("card/balance", token()).getJSONObject("value").getInt("balancePoint"));
    }

    @Test
    public void j37TermsPrivacyAndLicencePagesLoadTheirUrls() {
        SettingActivity settings = openSettings();
        tapRow(settings, SettingScreen.AGREEMENT);
        // Terms and privacy come from the server's base URL, while the licence page is a bundled
        // asset.
        assertEquals(server.baseUrl() + "/page/terms.html", loadedUrl(settings));
        settings.onBackPressed();
        Host.settle();
        tapRow(settings, SettingScreen.PRIVACY_POLICY);
        assertEquals(server.baseUrl() + "/page/privacy.html", loadedUrl(settings));
        settings.onBackPressed();
        Host.settle();
        tapRow(settings, SettingScreen.LICENSE);
        // The licence page is loaded only after the clock has moved 200 ms.
        Host.advance(Duration.ofMillis(200));
        assertEquals("file:///android_asset/html/license.html", loadedUrl(settings));
    }

    @Test
    public void termsPageLoadsNoPlainHttpContentIntoTheHttpsPage() {
        SettingActivity settings = openSettings();
        tapRow(settings, SettingScreen.AGREEMENT);
        WebView web = settings.findViewById(R.id.webView);
        // MIXED_CONTENT_NEVER_ALLOW keeps an HTTPS page from loading any subresource over plain
        // HTTP.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    private static String loadedUrl(SettingActivity settings) {
        return shadowOf((WebView) settings.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void j38LogoutEndsTheSessionOnTheServerAndInTheApp() throws Exception {
        SettingActivity settings = openSettings();
        // The token is read before logout, because logout ends the app's session.
        String token = token();
        tapRow(settings, SettingScreen.LOGOUT);
        click(settings, R.id.logoutButton);
        assertEquals(settings.getString(R.string.logout_complete_dialog_message), dialogMessage());
        assertFalse(store().isLoggedIn());
        // The server now rejects the old token with error code "2".
        assertEquals("2", ask("card/balance", token).getString("errorCode"));
        tapOk();
        // OK on the completion dialog sends the user back to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j39LeaveDeletesTheAccountAndLoginThenFails() {
        SettingActivity settings = openSettings();
        tapRow(settings, SettingScreen.ACCOUNT_LEAVE);
        // Leaving takes two confirming dialogs, a guide and a confirmation, before the completion
        // message.
        assertEquals(settings.getString(R.string.setting_account_leave_guide), dialogMessage());
        tapOk();
        assertEquals(settings.getString(R.string.setting_account_leave_confirm_message), dialogMessage());
        tapOk();
        assertEquals(settings.getString(R.string.setting_account_leave_complete_dialog_message), dialogMessage());
        assertFalse(store().isLoggedIn());
        tapOk();
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // The login screen is launched directly at its login step, to try the deleted credentials.
        Activity login = Host.launch(new Intent(settings, LoginActivity.class)
                .putExtra("BUNDLE_KEY_START_SCREEN_TYPE", LoginActivity.StartScreenType.LOGIN));
        type(login, R.id.inputAdress, "tester@example.com");
        type(login, R.id.inputPassword, "test1234");
        click(login, R.id.login_button);
        assertEquals("メールアドレスまたはパスワードが正しくありません。", dialogMessage());
        assertFalse(store().isLoggedIn());
    }

    @Test
    public void j40AppVersionRowShowsTheVersionAndOpensNothing() {
        SettingActivity settings = openSettings();
        ListView list = settings.findViewById(R.id.settingList);
        int row = rows(settings).indexOf(SettingScreen.APL_VERSION);
        // The row view is built straight from the adapter, so it does not need the ListView to be
        // laid out.
        View view = list.getAdapter().getView(row, null, list);
        assertEquals("1.0.0", ((TextView) view.findViewById(R.id.subTitle)).getText().toString());
        tapRow(settings, SettingScreen.APL_VERSION);
        assertTrue(settings.getCurrentFragment() instanceof SettingFragment);
        // An empty back stack and no started activity show that the version row opens nothing.
        assertEquals(0, settings.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void j41TestSettingsStoreThePickedApiDate() {
        SettingActivity settings = openSettings();
        tapRow(settings, SettingScreen.TEST);
        click(settings, R.id.inputApiDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so (2099, 0, 1) is 1 January 2099, shown as 2099.01.01.
        picker.updateDate(2099, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("2099.01.01", text(settings, R.id.inputApiDate));
        click(settings, R.id.settingButton);
        // The date is stored only when the setting button is pressed, as the value parseDate gives
        // for the picked date.
        assertEquals(CommonUtils.parseDate("yyyy.MM.dd", "2099.01.01", null),
                store().getPrefs().getLong("key_pref_test_open_at", 0));
        assertTrue(settings.getCurrentFragment() instanceof SettingFragment);
    }

    @Test
    public void j42DebugSettingsRunTheirFourActions() {
        Host.logIn("tester@example.com", "test1234");
        // The debug screen is not among the top rows, so it is opened directly through the
        // start-screen extra.
        SettingActivity settings = Host.launch(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra("BUNDLE_KEY_START_SCREEN_TYPE", SettingScreen.DEBUG));
        ListView list = settings.findViewById(R.id.debugList);

        // With no search history, item 0 only shows a dialog; after a row is inserted, the same
        // item logs that row's id under the "app" tag.
        shadowOf(list).performItemClick(0);
        assertEquals("店舗キーワード検索履歴は登録されていません", dialogMessage());
        ContentValues row = new ContentValues();
        row.put("shop_id", 101);
        long id = ShopRepository.getInstance(settings).getDatabaseHelper().getWritableDatabase()
                .insert("ShopSearchHistoryTable", null, row);
        shadowOf(list).performItemClick(0);
        assertTrue(logged("" + id));

        shadowOf(list).performItemClick(1);
        assertEquals("DBコピー完了", ShadowToast.getTextOfLatestToast());
        // Equal file lengths show that item 1 copied content.db to the app's external files
        // directory.
        assertEquals(settings.getDatabasePath("content.db").length(),
                new File(settings.getExternalFilesDir(null), "content.db").length());

        shadowOf(list).performItemClick(2);
        // Item 2 logs the device token under the "app" tag.
        assertTrue(ShadowLog.getLogsForTag("app").stream().anyMatch(l -> l.msg.startsWith("device token: ")));

        // Item 3 clears the registered flag, so it is set first to see the change.
        store().setUserInfoRegistered(true);
        shadowOf(list).performItemClick(3);
        assertFalse(store().isUserInfoRegistered());
    }

    private static boolean logged(String message) {
        // The logged message must equal the text exactly, not just start with it.
        return ShadowLog.getLogsForTag("app").stream().anyMatch(l -> l.msg.equals(message));
    }

    // Rules the jobs rest on ---------------------------------------------------------------------

    @Test
    public void settingsTopHidesLoginRowsWhenLoggedOutAndTestBelowAuthorityTwo() {
        // No login here, so the top list lacks LOGOUT, ACCOUNT_LEAVE and TEST.
        MainActivity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingActivity loggedOut = Host.follow(main);
        assertEquals(List.of(SettingScreen.ACCOUNT, SettingScreen.MEMBER_INFO, SettingScreen.NOTIFICATION,
                SettingScreen.CARD_MERGE, SettingScreen.AGREEMENT, SettingScreen.PRIVACY_POLICY, SettingScreen.LICENSE,
                SettingScreen.APL_VERSION), rows(loggedOut));

        Host.logIn("tester@example.com", "test1234");
        // Authority 1 is written after login, and the newly launched SettingActivity reads it when
        // it builds its rows.
        store().commitEditor(store().editPrefs().putInt("key_pref_user_authority", 1));
        SettingActivity member = Host.launch(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        assertTrue(rows(member).contains(SettingScreen.LOGOUT));
        assertFalse(rows(member).contains(SettingScreen.TEST));
    }

    @Test
    public void emailChangeRefusesABadAddressAndOneInUse() {
        SettingActivity settings = openAccountRow(R.id.adress);
        // "new@example" has no dot in its domain and is refused with the app's own e-mail error.
        type(settings, R.id.inputAdress, "new@example");
        click(settings, R.id.register_button);
        assertEquals(settings.getString(R.string.error_incorrect_email), dialogMessage());
        tapOk();
        type(settings, R.id.inputAdress, "user@example.com");
        click(settings, R.id.register_button);
        // The server refuses an address already in use, and the empty outbox shows no mail went
        // out for either attempt.
        assertEquals("このメールアドレスは既に登録されています。", dialogMessage());
        assertTrue(server.outbox().isEmpty());
    }

    @Test
    public void passwordChangeRefusesAMismatchAndAWrongCurrentPassword() {
        SettingActivity settings = openAccountRow(R.id.password);
        type(settings, R.id.inputPassword, "test1234");
        type(settings, R.id.inputNewPassword, "newpass99");
        type(settings, R.id.inputCheckNewPassword, "newpass98");
        click(settings, R.id.register_button);
        // A mismatched confirmation is refused with the app's own password error.
        assertEquals(settings.getString(R.string.error_incorrect_password), dialogMessage());
        tapOk();
        type(settings, R.id.inputPassword, "wrong999");
        type(settings, R.id.inputCheckNewPassword, "newpass99");
        click(settings, R.id.register_button);
        // A wrong current password is refused by the server, with its own message.
        assertEquals("メールアドレスまたはパスワードが正しくありません。", dialogMessage());
        // The old password still logs in, so neither attempt changed it.
        Host.logIn("tester@example.com", "test1234");
    }

    @Test
    public void memberRegisterStopsAtTheFirstBadField() {
        SettingActivity settings = openMemberRegister();
        click(settings, R.id.checkbox);
        // Each case holds a field id as text, a bad value and the expected message: an empty last
        // name, kana in hiragana where katakana is required, a six-digit postcode and a short
        // phone number.
        String[][] cases = {
                {"" + R.id.inputLastName, "", settings.getString(R.string.member_register_input_error_dialog_message,
                        settings.getString(R.string.member_name))},
                {"" + R.id.inputFirstNameKana, "たろう", settings.getString(
                        R.string.member_register_input_name_zenkaku_katakana_error_dialog_message,
                        settings.getString(R.string.member_name_kana))},
                {"" + R.id.inputZip, "650001", settings.getString(R.string.member_register_input_error_dialog_message,
                        settings.getString(R.string.member_zip))},
                {"" + R.id.inputTel, "078-000", settings.getString(R.string.member_register_input_error_dialog_message,
                        settings.getString(R.string.member_tel))},
        };
        for (String[] bad : cases) {
            int field = Integer.parseInt(bad[0]);
            // The good value is saved and put back after each case, so each register tap fails on
            // just that one field.
            String good = text(settings, field);
            type(settings, field, bad[1]);
            click(settings, R.id.register);
            assertEquals(bad[2], dialogMessage());
            tapOk();
            type(settings, field, good);
        }
    }

    @Test
    public void memberRegisterOpenedAtStartIgnoresBack() {
        Host.logIn("tester@example.com", "test1234");
        // Opened first with MEMBER_REGISTER, the register form has nothing behind it, and back
        // leaves it showing without finishing the activity.
        SettingActivity settings = Host.launch(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra("BUNDLE_KEY_START_SCREEN_TYPE", SettingScreen.MEMBER_REGISTER));
        settings.onBackPressed();
        assertFalse(settings.isFinishing());
        assertTrue(settings.getCurrentFragment() instanceof MemberRegisterFragment);
    }

    @Test
    public void cardMergeChecksLengthsAndRefusesACardInUse() {
        SettingActivity settings = openSettings();
        tapRow(settings, SettingScreen.CARD_MERGE);
        click(settings, R.id.checkboxTerms);
        // The card number has 15 digits, one short of the 16 digits used elsewhere, so the app
        // refuses it with its own error.
        type(settings, R.id.inputCardNo, "900000000000003");
        type(settings, R.id.inputPinCode, "333333");
        click(settings, R.id.commit_button);
        assertEquals(settings.getString(R.string.error_incorrect_card_no_pin_code), dialogMessage());
        tapOk();
        // This card and PIN belong to a card already registered, which the server refuses.
        type(settings, R.id.inputCardNo, "9000000000000029");
        type(settings, R.id.inputPinCode, "222222");
        click(settings, R.id.commit_button);
        assertEquals("このカードは既に登録されています。", dialogMessage());
    }
}
