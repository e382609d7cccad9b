/*
 * Tests the app's push path. This covers sending the FCM token and push flag at start and
 * recovering favourite-shop topics from the server. It also covers turning incoming messages and
 * new tokens into notifications and server updates. launchSplash starts the app as the launcher
 * icon does and settles, so the splash's background work has finished before the checks. Messages
 * go straight to a service built by Robolectric, posted notifications are read from the shadowed
 * NotificationManager, and topics and the token come from ShadowFirebaseMessaging and
 * ShadowFirebaseInstanceId. What the server stored is read through deviceOf.
 */
package jp.ralnetro.android.valuewallet.service.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.AppTest;
import app.Host;
import app.garlevik.PreferenceStore;
import app.garlevik.ShopRepository;
import app.util.KeyboardUtils;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.LauncherActivity;
import jp.ralnetro.android.valuewallet.activity.MainActivity;
import jp.ralnetro.android.valuewallet.activity.SplashActivity;
import stub.host.ShadowFirebaseInstanceId;
import stub.host.ShadowFirebaseMessaging;

/** J51 push settings, J52 favourite-topic recovery, J53 push messages and new tokens. */
public class FcmJobsTest extends AppTest {

    private static final String TESTER = "tester@example.com";

    /**
     * The app's own preference file; tests seed its flags and read them back through this.
     */
    private static SharedPreferences prefs() {
        return PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).getPrefs();
    }

    /** Starts the app from its launcher intent; the splash starts the background checks. */
    private static SplashActivity launchSplash() {
        SplashActivity splash = Host.launchFromLauncher();
        // Settling runs the work the splash queues, so its results are in place when launchSplash
        // returns.
        Host.settle();
        return splash;
    }

    private static VwFirebaseMessagingService messagingService() {
        // The service is only created; messages are delivered by calling its methods directly.
        return Robolectric.buildService(VwFirebaseMessagingService.class).create().get();
    }

    private static List<Notification> notifications() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Lists what has been posted to the notification manager so far in this test.
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void j51PushSettingSendsTheTokenAndPushFlagAtStart() {
        Host.logIn(TESTER, "test1234");
        // With push-setting-required set, the start must send the token and then clear the flag.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).setPushSettingRequired(true);
        ShadowFirebaseInstanceId.setToken("fcm-token-at-start");
        // A new token and a false flag make both effects visible: the server must get the new
        // token, and the flag turns true only if the start stored the server's answer.
        KeyboardUtils.pushEnabled = false;

        launchSplash();

        // deviceOf gives the stored token followed by " 1".
        assertEquals("fcm-token-at-start 1", server.deviceOf(TESTER));
        // Reading with a true default proves that false was actually written.
        assertFalse("done: not sent again", prefs().getBoolean("key_pref_push_setting_required", true));
        assertTrue("the accepted push flag is stored", KeyboardUtils.pushEnabled);
    }

    @Test
    public void j52RecoveryReplacesLocalFavouritesAndTopicsWithTheServerOnes() {
        Host.logIn(TESTER, "test1234");
        ShopRepository repository = ShopRepository.getInstance(RuntimeEnvironment.getApplication());
        repository.beginTransaction();
        // A local favourite 999 is planted in the repository and through KeyboardUtils, so the
        // recovery has something to replace.
        repository.endTransaction(repository.addFavoriteShops(new HashSet<>(Collections.singletonList(999L))));
        KeyboardUtils.setFavoriteShop(true, 999L);
        // Clearing the recovered flag makes the next start run the recovery.
        prefs().edit().putBoolean("key_pref_topic_favorite_shop_recovered", false).commit();

        launchSplash();

        assertTrue(prefs().getBoolean("key_pref_topic_favorite_shop_recovered", false));
        // Afterwards only the server's favourite remains: topic shop_101 and the local set {101},
        // with 999 gone from both.
        assertEquals(new TreeSet<>(Arrays.asList("shop_101")), ShadowFirebaseMessaging.topics());
        assertEquals(new HashSet<>(Collections.singletonList(101L)), repository.loadFavoriteShopIds());
    }

    @Test
    public void j52FailedRecoveryLeavesTheFlagUnsetForTheNextStart() throws Exception {
        Host.logIn(TESTER, "test1234");
        prefs().edit().putBoolean("key_pref_topic_favorite_shop_recovered", false).commit();
        server.reset(); // user/profile is refused

        launchSplash();

        assertFalse(prefs().getBoolean("key_pref_topic_favorite_shop_recovered", true));
    }

    @Test
    public void j53PushMessageShowsANotificationThatOpensTheApp() throws Exception {
        Bundle data = new Bundle();
        data.putString("from", "/topics/shop_101");
        // The gcm.n.e and gcm.notification keys make the bundle a notification message, so
        // RemoteMessage carries a notification part.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.notification.title", "特売のお知らせ");
        data.putString("gcm.notification.body", "本日限りの特売です");
        messagingService().onMessageReceived(new RemoteMessage(data));

        List<Notification> shown = notifications();
        // Exactly one notification is posted, on the app's default channel, with the message's
        // title and body.
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.default_notification_channel_id),
                notification.getChannelId());
        assertEquals("特売のお知らせ", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("本日限りの特売です", notification.extras.getString(Notification.EXTRA_TEXT));

        PendingIntent tap = notification.contentIntent;
        // Sending the content intent plays the user's tap, and it must start LauncherActivity.
        tap.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), opened.getComponent().getClassName());
        LauncherActivity launcher = Host.launch(opened);
        // The clock moves 3 s before the check, so the launcher's start of MainActivity must
        // happen within that time.
        Host.advance(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j53MessageWithoutTitleUsesTheAppNameAndDataOnlyShowsNothing() {
        Bundle dataOnly = new Bundle();
        dataOnly.putString("shop_id", "101");
        // A bundle with only data keys has no notification part, so nothing is posted.
        messagingService().onMessageReceived(new RemoteMessage(dataOnly));
        assertTrue(notifications().isEmpty());

        Bundle untitled = new Bundle();
        untitled.putString("gcm.n.e", "1");
        untitled.putString("gcm.notification.body", "本文のみ");
        // A body without a title falls back to app_name. It is entry 0 because the data-only
        // message posted none.
        messagingService().onMessageReceived(new RemoteMessage(untitled));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void j53NewTokenIsSentToTheServer() {
        Host.logIn(TESTER, "test1234");
        // The login already sent FIRST_TOKEN, which the shadow's resetter restores for each test.
        assertEquals(ShadowFirebaseInstanceId.FIRST_TOKEN + " 1", server.deviceOf(TESTER));

        ShadowFirebaseInstanceId.setToken("fcm-token-2");
        // The token is set first so getToken agrees with the NEW_TOKEN intent that handleIntent
        // receives, the form in which FCM delivers a new token.
        messagingService().handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-2"));
        Host.settle();

        assertEquals("fcm-token-2 1", server.deviceOf(TESTER));
        // After the server takes the new token, push-setting-required is stored false; the true
        // default proves it was written.
        assertFalse(prefs().getBoolean("key_pref_push_setting_required", true));
    }
}
