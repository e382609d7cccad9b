/*
 * Checks the main screen's shell: the toolbar and its settings item, the five tabs, back handling,
 * the bottom bar, and the local broadcast that drops cached card data. launchMain starts
 * MainActivity the way SplashActivity does. tabContent reaches two fragment managers down to find
 * what the current tab's RootFragment shows. clickTab taps a tab view and settles so the fragment
 * transaction has run before anything is checked. settingsStarted drains the queue of started
 * activities, so each call counts only the starts made since the previous call. The tests that use
 * the card tab and its caches log in first.
 */
package jp.ralnetro.android.valuewallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.AppTest;
import app.Host;
import app.ui.CardFragment;
import app.ui.CardHistFragment;
import app.ui.HomeFragment;
import app.ui.RootFragment;
import app.ui.ShopSelectFragment;
import jp.co.kobebussan.android.gyomuca.R;

/** J2: the main shell — toolbar, tabs, back, settings item, bottom bar, card-cache broadcast. */
public class MainShellTest extends AppTest {

    /** Opens MainActivity with the intent SplashActivity uses. */
    private static MainActivity launchMain() {
        // NEW_TASK and CLEAR_TOP copy the splash's launch flags, so the activity is tested as it
        // is really opened.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return Host.launch(intent);
    }

    /** The fragment the current tab's RootFragment shows. */
    private static Fragment tabContent(MainActivity main) {
        // The cast assumes the container holds a RootFragment; each tab's own screen lives in that
        // fragment's child manager under fragment_container.
        RootFragment root = (RootFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        return root.getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Tabs are found by the enum ordinal, so MainTab's order must match the tab positions. The
     * click is settled so the child fragment switch has committed.
     */
    private static void clickTab(MainActivity main, MainActivity.MainTab tab) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(tab.ordinal()).view.performClick();
        Host.settle();
    }

    private static Intent nextStarted(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    /** How many of the activities started since the last call open SettingActivity. */
    private static int settingsStarted(MainActivity main) {
        int count = 0;
        // The loop pops starts until it gets null, so starts of other activities are consumed too
        // and later calls never see them.
        for (Intent next = nextStarted(main); next != null; next = nextStarted(main)) {
            if (new ComponentName(main, SettingActivity.class).equals(next.getComponent())) {
                // Each settings start must carry CLEAR_TOP, so a SettingActivity already in the
                // task is brought forward rather than stacked again.
                assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
                count++;
            }
        }
        return count;
    }

    @Test
    public void j2MainShellShowsToolbarAndFiveTabsAndSwitchesTabRoots() {
        MainActivity main = launchMain();

        // The app-bar title image must be visible on the main screen.
        assertEquals(View.VISIBLE, main.findViewById(R.id.appBarTitleImage).getVisibility());
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_settings));

        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // There must be five tabs. Each tab's tag is its MainTab value at the position equal to
        // its ordinal, which is what clickTab relies on.
        assertEquals(5, tabs.getTabCount());
        for (MainActivity.MainTab tab : MainActivity.MainTab.values()) {
            assertEquals(tab, tabs.getTabAt(tab.ordinal()).getTag());
        }
        // The first tab is selected at launch.
        assertEquals(0, tabs.getSelectedTabPosition());
        // Without a login, CARD is enabled while LEAFLET and INFO are disabled.
        assertTrue(tabs.getTabAt(MainActivity.MainTab.CARD.ordinal()).view.isEnabled());
        assertFalse(tabs.getTabAt(MainActivity.MainTab.LEAFLET.ordinal()).view.isEnabled());
        assertFalse(tabs.getTabAt(MainActivity.MainTab.INFO.ordinal()).view.isEnabled());

        // The HOME content is kept here so its identity can be compared after switching back.
        Fragment home = tabContent(main);
        assertTrue(home instanceof HomeFragment);
        clickTab(main, MainActivity.MainTab.CARD);
        assertTrue(tabContent(main) instanceof CardFragment);
        clickTab(main, MainActivity.MainTab.SHOP_SELECT);
        assertTrue(tabContent(main) instanceof ShopSelectFragment);
        clickTab(main, MainActivity.MainTab.HOME);
        assertSame("the HOME root is attached again, not rebuilt", home, tabContent(main));
    }

    @Test
    public void j2BackPopsTheTabStackBeforeLeaving() {
        Host.logIn("tester@example.com", "test1234");
        MainActivity main = launchMain();
        clickTab(main, MainActivity.MainTab.CARD);
        RecyclerView menu = tabContent(main).getView().findViewById(R.id.menuList);
        // Row 1 of the card menu opens the card history inside the tab; settling commits the child
        // transaction.
        menu.findViewHolderForAdapterPosition(1).itemView.performClick();
        Host.settle();
        assertTrue(tabContent(main) instanceof CardHistFragment);

        // The first back pops the tab's child stack to CardFragment and leaves the activity
        // running.
        main.onBackPressed();
        Host.settle();
        assertTrue(tabContent(main) instanceof CardFragment);
        assertFalse(main.isFinishing());

        // With the tab stack at its root, back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void j2SettingsItemOpensSettingsOncePerDoubleTap() {
        MainActivity main = launchMain();
        Toolbar toolbar = main.findViewById(R.id.toolbar);

        // Two taps with no time passing between them must start settings only once.
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals("the second tap within 500 ms is ignored", 1, settingsStarted(main));

        // After the clock moves 500 ms, a tap counts again. Traced: taps at t=0 and t=0 give 1
        // start, and a tap at t=500 gives 1 more.
        Host.advance(Duration.ofMillis(500));
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        // settingsStarted counts only since its last call, so this 1 is the third tap alone.
        assertEquals(1, settingsStarted(main));
    }

    @Test
    public void j2BottomBarOpensLeafletAndNewsLists() {
        MainActivity main = launchMain();

        // Each bottom-bar button opens ShopActivity. The BUNDLE_KEY_START_SCREEN_TYPE extra picks
        // the leaflet list or the info list.
        main.findViewById(R.id.bottomBarLeafletButton).performClick();
        Intent leaflets = nextStarted(main);
        assertEquals(new ComponentName(main, ShopActivity.class), leaflets.getComponent());
        assertEquals(ShopActivity.ScreenType.LEAFLET_LIST, leaflets.getSerializableExtra("BUNDLE_KEY_START_SCREEN_TYPE"));

        main.findViewById(R.id.bottomBarInfoListButton).performClick();
        Intent news = nextStarted(main);
        assertEquals(new ComponentName(main, ShopActivity.class), news.getComponent());
        assertEquals(ShopActivity.ScreenType.INFO_LIST, news.getSerializableExtra("BUNDLE_KEY_START_SCREEN_TYPE"));
    }

    @Test
    public void j2CardCacheBroadcastClearsBothCaches() {
        Host.logIn("tester@example.com", "test1234");
        MainActivity main = launchMain();
        clickTab(main, MainActivity.MainTab.CARD);
        // Opening the card tab while logged in fills both caches on the activity.
        assertNotNull(main.cacheSessionResponse);
        assertNotNull(main.cardInfoEntity);

        // The action must match exactly the one the activity registered its receiver for.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("MainActivityREMOVE_CARD_INFO_ENTITY"));
        // LocalBroadcastManager delivers through the main looper, so the caches clear only after
        // settling.
        Host.settle();
        assertNull(main.cacheSessionResponse);
        assertNull(main.cardInfoEntity);
    }
}
