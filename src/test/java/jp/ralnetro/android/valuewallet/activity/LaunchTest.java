/*
 * Checks the launcher start of SplashActivity, both logged out and logged in. startedServices
 * reads the class names of every service the app has started so far from the shadow application.
 * Each test moves the clock forward 3 seconds so the splash can move on, then checks the next
 * activity. The logged-in test sets PreferenceStore flags before launch, because they decide which
 * services start and which screen comes next.
 */
package jp.ralnetro.android.valuewallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.AppTest;
import app.Host;
import app.garlevik.PreferenceStore;
import jp.ralnetro.android.valuewallet.service.fcm.PushSettingIntentService;
import jp.ralnetro.android.valuewallet.service.fcm.TopicFavoriteShopRecoverIntentService;

/** J1: the launcher start. */
public class LaunchTest extends AppTest {

    private static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void j1LoggedOutStartOpensMain() {
        SplashActivity splash = Host.launchFromLauncher();
        assertTrue("logged out: no push-setting check", startedServices().isEmpty());
        // Logged out, no recovery service starts, but the recovered flag is still set to true.
        assertTrue("logged out: the recovery is only marked done", PreferenceStore.getInstance(splash)
                .getPrefs().getBoolean("key_pref_topic_favorite_shop_recovered", false));

        Host.advance(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        Activity next = Host.follow(splash);
        assertEquals(MainActivity.class, next.getClass());
    }

    @Test
    public void j1LoggedInWithoutMemberInfoRecoversTopicsAndOpensMemberRegistration() {
        // Sets up a logged-in user with no member info, recovery not done and push setting
        // required; the checks below show that each flag starts a service or picks the next
        // screen.
        Host.logIn("tester@example.com", "test1234");
        PreferenceStore store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        store.setUserInfoRegistered(false);
        store.commitEditor(store.editPrefs().putBoolean("key_pref_topic_favorite_shop_recovered", false));
        store.setPushSettingRequired(true);

        SplashActivity splash = Host.launchFromLauncher();
        assertTrue(startedServices().contains(PushSettingIntentService.class.getName()));
        assertTrue(startedServices().contains(TopicFavoriteShopRecoverIntentService.class.getName()));
        Host.advance(Duration.ofSeconds(3));
        // The recovered flag becomes true only after the recovery service has run during the 3
        // seconds.
        assertTrue("the recovery ran against the server",
                store.getPrefs().getBoolean("key_pref_topic_favorite_shop_recovered", false));

        Intent next = shadowOf(splash).getNextStartedActivity();
        // Missing member info sends the user to SettingActivity's member registration screen
        // instead of MainActivity.
        assertEquals(new ComponentName(splash, SettingActivity.class), next.getComponent());
        assertEquals(SettingActivity.SettingScreen.MEMBER_REGISTER, next.getSerializableExtra("BUNDLE_KEY_START_SCREEN_TYPE"));
    }
}
