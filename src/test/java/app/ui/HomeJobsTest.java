/*
 * Tests the Home tab of MainActivity in Robolectric against the stub server, logged in and logged
 * out. launchHome opens MainActivity the way the splash screen does, and clickAndFollow taps a
 * view and returns the intent Robolectric recorded for the next activity, without starting it.
 * assertScreen checks the target class and the start-screen extra that ShopActivity and
 * LoginActivity read. The banner test drives the ViewPager with synthetic touches and the
 * simulated clock, checking auto-slide, how a drag stops it, and where the shown banner links.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import app.AppTest;
import app.Host;
import app.garlevik.PreferenceStore;
import app.model.NewsRecord;
import app.util.ImageKeys;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.LoginActivity;
import jp.ralnetro.android.valuewallet.activity.MainActivity;
import jp.ralnetro.android.valuewallet.activity.ShopActivity;
import jp.ralnetro.android.valuewallet.activity.WebViewActivity;
import jp.ralnetro.android.valuewallet.view.PagerIndicatorView;

/** J3 Home and J18 news on Home, against the stub server. */
public class HomeJobsTest extends AppTest {

    /** Opens MainActivity (Home is its first tab) with the intent SplashActivity uses. */
    private static MainActivity launchHome() {
        // These are the flags the logged-out login entry is also expected to carry.
        return Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Each call takes the next recorded started-activity intent off Robolectric's queue, so
     * consecutive calls see consecutive clicks. It returns null if the tap started nothing.
     */
    private static Intent clickAndFollow(MainActivity main, View view) {
        view.performClick();
        Host.settle();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertScreen(MainActivity main, Intent intent, Class<?> activity, Object screenType) {
        assertEquals(new ComponentName(main, activity), intent.getComponent());
        // Compared with equals, so an enum value sent as a serializable extra matches the expected
        // constant.
        assertEquals(screenType, intent.getSerializableExtra("BUNDLE_KEY_START_SCREEN_TYPE"));
    }

    @Test
    public void j3HomeLoggedInShowsBalanceAndPagedBanners() {
        Host.logIn("tester@example.com", "test1234");
        // a phone is in touch mode, so no banner holds focus (out of it, arrowScroll moves focus, not pages)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MainActivity main = launchHome();

        // 10000 charged + 100 bonus - 2380 paid on the tester's card, as the server's ledger sums it
        assertEquals("7,720円", ((TextView) main.findViewById(R.id.balanceTotal)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.balanceTotal).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.menuLeaflet).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.newsNoneLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.memberRegister).getVisibility());

        ViewPager pager = main.findViewById(R.id.viewPager);
        PagerIndicatorView indicator = main.findViewById(R.id.indicator);
        assertEquals("the three banners were downloaded", 3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(3, indicator.getChildCount());

        Host.advance(Duration.ofSeconds(5));
        // The indicator's currentPage has to follow the pager's page.
        assertEquals("auto-slide after 5 s", 1, pager.getCurrentItem());
        assertEquals(1, indicator.currentPage);

        // The current item is read after the drag, since the swipe itself may change the page.
        swipe(pager); // a drag reaches the pager's touch listener, which stops the auto-slide
        int page = pager.getCurrentItem();
        // Ten seconds is two auto-slide periods, so an auto-slide that had not stopped would have
        // moved the page.
        Host.advance(Duration.ofSeconds(10));
        assertEquals("a drag stops the auto-slide", page, pager.getCurrentItem());

        Intent banner = clickAndFollow(main, currentPage(pager));
        assertEquals(new ComponentName(main, WebViewActivity.class), banner.getComponent());
        // Pages count from 0 and banner files from 1, so page 1 links to banner-2.html.
        assertEquals(server.baseUrl() + "/page/banner-" + (page + 1) + ".html", banner.getStringExtra("KEY_PARAM_LOAD_URL"));

        assertScreen(main, clickAndFollow(main, main.findViewById(R.id.menuLeaflet)),
                ShopActivity.class, ShopActivity.ScreenType.LEAFLET_LIST);
    }

    /** Drags the banners from right to left, as a finger does. */
    private static void swipe(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        int y = pager.getHeight() / 2;
        // A right-to-left drag at mid-height: down near the right edge, two moves, then up 10 px
        // from the left edge, each event 20 ms after the one before.
        int[] xs = {pager.getWidth() - 10, pager.getWidth() - 60, pager.getWidth() / 2, 10};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], xs[i], y, 0));
        }
        Host.settle();
    }

    /** The pager's child laid out at the current page. */
    private static View currentPage(ViewPager pager) {
        // Pages are laid out side by side at multiples of the pager width, and child order need
        // not match page order. So the child whose left edge is item × width is searched for; for
        // example, item 2 in a 480 px pager sits at left 960.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return child;
            }
        }
        throw new AssertionError("no page at the current position");
    }

    @Test
    public void j3HomeLoggedOutShowsLoginEntryAndLinks() {
        MainActivity main = launchHome();

        assertEquals(View.GONE, main.findViewById(R.id.balanceLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.menuLeaflet).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.newsNoneLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.infoListContainer).getVisibility());
        // Banners are fetched even with no login.
        assertEquals("banners load without a login", 3, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
        // The preference defaults to 0 here, so a positive stored time shows that the cleanup
        // recorded a run.
        assertTrue("the image-cache cleanup ran", PreferenceStore.getInstance(main).getPrefs()
                .getLong("key_pref_file_clean_time", 0) > 0);

        Intent login = clickAndFollow(main, main.findViewById(R.id.memberRegister));
        assertScreen(main, login, LoginActivity.class, LoginActivity.StartScreenType.MENU);
        // The login entry must use the same new-task, clear-top flags as launchHome.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags());

        Intent netShop = clickAndFollow(main, main.findViewById(R.id.menuNetShop));
        assertEquals(new ComponentName(main, WebViewActivity.class), netShop.getComponent());
        assertEquals("https://www.netshop.example/onlineshop/", netShop.getStringExtra("KEY_PARAM_LOAD_URL"));

        assertScreen(main, clickAndFollow(main, main.findViewById(R.id.menuFavoriteShop)),
                ShopActivity.class, ShopActivity.ScreenType.FAVORITE_SHOP_LIST);
    }

    @Test
    public void homeComingBackRebuildsTheBannersEvenWhenAFileNoLongerDecodes() throws Exception {
        MainActivity main = launchHome();
        // With invalid image data disallowed, the overwritten file decodes to null and the rebuild
        // has to cope with that.
        ShadowBitmapFactory.setAllowInvalidImageData(false);   // a file that is no image decodes to null, as on a device
        // Overwrites the first file listed in that directory with bytes that are not an image.
        // listFiles gives no fixed order, so any file may be chosen.
        File[] files = new File(ImageKeys.getContentsDirectory(main, 12)).listFiles();
        Files.write(files[0].toPath(), "not an image".getBytes());
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // Leaving Home and coming back makes Home rebuild its banners from the files on disk.
        tabs.getTabAt(MainActivity.MainTab.CARD.ordinal()).view.performClick();
        Host.settle();
        tabs.getTabAt(MainActivity.MainTab.HOME.ordinal()).view.performClick();
        Host.settle();
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Height stays positive, taken from the banners that still decode, rather than collapsing
        // to zero.
        assertTrue("as tall as the banners that decode", pager.getLayoutParams().height > 0);
    }

    @Test
    public void j18NewsOnHomeListsCurrentNewsAndOpensDetail() {
        Host.logIn("tester@example.com", "test1234");
        MainActivity main = launchHome();

        ViewGroup container = main.findViewById(R.id.infoListContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        RecyclerView list = container.findViewById(R.id.infoList);
        // seed: news 4, 3 and 1 are open today, newest first; 2 has closed and 5 opens in 2099
        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("冷凍食品フェア", ((TextView) first.findViewById(R.id.title)).getText().toString());

        // Tapping the first news row opens ShopActivity's detail screen and passes the row's
        // record as a serializable extra.
        Intent detail = clickAndFollow(main, first);
        assertScreen(main, detail, ShopActivity.class, ShopActivity.ScreenType.INFO_DETAIL);
        NewsRecord record = (NewsRecord) detail.getSerializableExtra("KEY_PARAM_INFO_ITEM");
        assertEquals("冷凍食品フェア", record.title);
    }
}
