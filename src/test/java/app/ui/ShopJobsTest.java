/*
 * Drives the shop screens end to end on a 2000dp-tall device. Each test launches MainActivity or
 * ShopActivity through Host, acts on views by resource id or by a row's shopName text, and calls
 * Host.settle after each action so that posted work and fragment transactions finish before the
 * next assertion. A screen opened by a click is reached with Host.follow. The refine screen's
 * result is delivered back by hand through receiveResult, using the intent peeked before
 * following. openShopTab feeds openKobeShops, which feeds openDetailFromList, and favourites and
 * search history are checked both on screen and in the ShopRepository singleton.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.AppTest;
import app.Host;
import app.garlevik.ShopRepository;
import app.model.Place;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.MainActivity;
import jp.ralnetro.android.valuewallet.activity.ShopActivity;
import stub.host.StubMap;

/** Shop jobs (a tall screen, so every shop row is laid out): J7 tab shell, J8 category browse, J9 refine, J11 keyword search, J12 detail, J14 favourites. */
@Config(qualifiers = "h2000dp")
public class ShopJobsTest extends AppTest {

    /** MainActivity with its shop tab selected (LIST mode, top categories loaded). */
    private static MainActivity openShopTab() {
        // Starts from a fresh MainActivity on every call, so tests never share an activity. The
        // tab is picked by the SHOP_SELECT enum ordinal, which ties it to the order the enum
        // declares.
        MainActivity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(MainActivity.MainTab.SHOP_SELECT.ordinal()).select();
        // Settling here lets the fragment load its top categories, so callers can read
        // shopCategoryList straight away.
        Host.settle();
        return main;
    }

    /**
     * Reaches the shop fragment two levels down: first the activity's container fragment, then the
     * fragment_container of its child manager. The cast throws if another fragment sits there.
     */
    private static ShopSelectFragment shopSelect(MainActivity main) {
        return (ShopSelectFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Position 0 is LIST and position 1 is MAP, as j7 confirms through viewMode.
     */
    private static void selectMode(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.tab_shop_select_layout)).getTabAt(position).select();
        Host.settle();
    }

    /** Taps the ListView row whose shopName text is {@code name}. */
    private static void tapRow(Activity activity, int listId, String name) {
        ListView list = activity.findViewById(listId);
        // Binds every adapter position with a null convertView instead of reading laid-out
        // children, so a row below the visible area is still found.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.shopName)).getText().toString())) {
                // Passes i as both the position and the id, and the click reaches the list's
                // OnItemClickListener. The settle lets the next level or screen load before the
                // method returns.
                list.performItemClick(row, i, i);
                Host.settle();
                return;
            }
        }
        // The failure message lists the names actually shown, which makes a misspelt name or the
        // wrong category level easy to spot.
        throw new AssertionError("no row " + name + " in " + names(activity, listId));
    }

    /** The shopName texts of a ListView's or RecyclerView's rows, in order. */
    private static List<String> names(Activity activity, int listId) {
        View view = activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        // A ListView is read through its adapter and so covers every item. Any other ViewGroup,
        // such as the RecyclerView, is read only from its laid-out children, which is why the
        // class asks for a tall screen.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.shopName)).getText().toString());
            }
        } else {
            ViewGroup list = (ViewGroup) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.shopName);
                // Favourite rows have no shopName, so itemTitle is used instead. If a row has
                // neither view, name.getText() throws a NullPointerException.
                if (name == null) {
                    name = list.getChildAt(i).findViewById(R.id.itemTitle);   // favourite rows
                }
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** The rows of the shop list (RecyclerView) with the given shop name. */
    private static View shopRow(Activity activity, String name) {
        // Searches laid-out children only, so the row must be on screen; a missing name fails with
        // the names that are shown.
        RecyclerView list = activity.findViewById(R.id.shopList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.shopName)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name + " in " + names(activity, R.id.shopList));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shop tab's list of Kobe's shops (兵庫県 → 神戸市). */
    private static MainActivity openKobeShops() {
        MainActivity main = openShopTab();
        // Drills two category levels, prefecture then city; the second tap opens that city's shop
        // list in shopList.
        tapRow(main, R.id.shopCategoryList, "兵庫県");
        tapRow(main, R.id.shopCategoryList, "神戸市");
        return main;
    }

    private static ShopActivity openDetailFromList(MainActivity main, String name) {
        shopRow(main, name).performClick();
        // The row click starts ShopActivity, and Host.follow returns that started activity.
        return Host.follow(main);
    }

    private static ShopActivity openFavourites() {
        // Each call opens a new MainActivity and follows the favourites menu into a separate
        // ShopActivity, so the list is loaded fresh every time.
        MainActivity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.menuFavoriteShop).performClick();
        return Host.follow(main);
    }

    /** Runs one keyword search from the map's keyword button and taps the result {@code name}. */
    private static void searchAndPick(MainActivity main, String keyword, String name) {
        // The keyword button is visible only in MAP mode, as j7 shows, so callers switch to MAP
        // before calling this method.
        main.findViewById(R.id.keywordSearchButton).performClick();
        Host.settle();
        ((SearchView) main.findViewById(R.id.searchView)).setQuery(keyword, false);
        Host.settle();
        assertEquals("検索結果", text(main, R.id.title));
        // Picking a result ends the search. j11 checks that this returns to the map and records
        // the shop in the history.
        tapRow(main, R.id.shopList, name);
    }

    // ------------------------------------------------------------------------------------- jobs

    @Test
    public void j7ShopTabSwitchesBetweenListAndMap() {
        MainActivity main = openShopTab();
        // The top level lists prefectures, and the keyword button stays hidden in LIST mode.
        assertEquals(Arrays.asList("兵庫県", "大阪府"), names(main, R.id.shopCategoryList));
        assertEquals(View.GONE, main.findViewById(R.id.keywordSearchButton).getVisibility());

        selectMode(main, 1);
        assertEquals(ShopSelectFragment.ViewMode.MAP, shopSelect(main).viewMode);
        assertEquals(View.VISIBLE, main.findViewById(R.id.keywordSearchButton).getVisibility());
        // MAP mode shows both the keyword button and the gyomucaAvailable checkbox, which the map
        // test uses to filter markers.
        assertEquals(View.VISIBLE, main.findViewById(R.id.gyomucaAvailable).getVisibility());

        selectMode(main, 0);
        assertEquals(View.GONE, main.findViewById(R.id.keywordSearchButton).getVisibility());
        tapRow(main, R.id.shopCategoryList, "兵庫県");
        // Tapping a prefecture replaces the list with its cities, and the back press below must
        // pop that level.
        assertEquals(Arrays.asList("神戸市", "姫路市"), names(main, R.id.shopCategoryList));

        // back in LIST mode pops the list's own stack and stays on the tab
        main.onBackPressed();
        Host.settle();
        // Back is taken by the list's own stack, so the activity stays open and the top level
        // returns.
        assertFalse(main.isFinishing());
        assertEquals(Arrays.asList("兵庫県", "大阪府"), names(main, R.id.shopCategoryList));
    }

    @Test
    public void j8BrowseByCategoryShowsShopsWithImagesAndAreaMessages() {
        MainActivity main = openKobeShops();
        assertEquals(Arrays.asList("三宮店", "元町店", "須磨店"), names(main, R.id.shopList));
        // A non-null drawable shows that the shop image download finished during the settle.
        assertNotNull("the shop image was downloaded", ((ImageView) shopRow(main, "三宮店").findViewById(R.id.image)).getDrawable());
        ViewGroup messages = main.findViewById(R.id.areaMessageList);
        assertEquals(1, messages.getChildCount());
        assertEquals("三宮店は本日20時まで営業します", ((TextView) messages.getChildAt(0)).getText().toString());

        // an area message opens its shop
        messages.getChildAt(0).performClick();
        // getNextStartedActivity consumes the intent. The area message opens ShopActivity in SHOP
        // mode, carrying the Place of the shop the message names.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopActivity.ScreenType.SHOP, detail.getSerializableExtra("BUNDLE_KEY_START_SCREEN_TYPE"));
        assertEquals("三宮店", ((Place) detail.getSerializableExtra("KEY_PARAM_SHOP_ENTITY")).name);
    }

    @Test
    public void j9RefineSearchReturnsTheFilteredListToTheShopTab() {
        MainActivity main = openShopTab();
        main.findViewById(R.id.refineSearchButton).performClick();
        // Peeked rather than consumed, so Host.follow can still start the refine screen and
        // receiveResult can later match its request.
        Intent refineIntent = shadowOf(main).peekNextStartedActivity();
        ShopActivity refine = Host.follow(main);
        RecyclerView genres = refine.findViewById(R.id.genreList);
        RecyclerView payments = refine.findViewById(R.id.paymentList);
        assertEquals(3, genres.getAdapter().getItemCount());
        assertEquals(3, payments.getAdapter().getItemCount());
        genres.getChildAt(2).findViewById(R.id.checkBox).performClick();      // 酒類: 須磨店, 梅田店
        // Genre row 2 and payment row 1 are combined as an AND: 酒類 gives 須磨店 and 梅田店, and the
        // credit-card filter drops 梅田店, which leaves 須磨店.
        payments.getChildAt(1).findViewById(R.id.checkBox).performClick();   // クレジットカード: not 梅田店
        refine.findViewById(R.id.refineSearchButton).performClick();
        // The refine button finishes the screen with RESULT_OK; the list only updates once that
        // result reaches main.
        assertTrue(refine.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(refine).getResultCode());

        // Robolectric does not route activity results on its own, so the refine screen's result
        // intent is handed to main here.
        shadowOf(main).receiveResult(refineIntent, Activity.RESULT_OK, shadowOf(refine).getResultIntent());
        Host.settle();
        assertEquals(Arrays.asList("須磨店"), names(main, R.id.shopList));
    }

    @Test
    public void j11KeywordSearchTwiceKeepsBothPicksInTheHistory() {
        MainActivity main = openShopTab();
        selectMode(main, 1);
        main.findViewById(R.id.keywordSearchButton).performClick();
        Host.settle();
        // With no history yet, the search view shows the no-history title; back then closes it.
        assertEquals("検索履歴はありません", text(main, R.id.title));
        main.onBackPressed();
        Host.settle();

        // Two different picks in a row. The history must hold both, most recent first, on screen
        // and in storage.
        searchAndPick(main, "三宮", "三宮店");
        searchAndPick(main, "梅田", "梅田店");
        assertEquals("the pick went back to the map", ShopSelectFragment.ViewMode.MAP, shopSelect(main).viewMode);
        // StubMap wraps the fragment's googleMap so the open info window can be read.
        View infoWindow = StubMap.of(shopSelect(main).mapFragment.googleMap).infoWindow();
        assertEquals("the picked shop's info window is open", "梅田店",
                ((TextView) infoWindow.findViewById(R.id.shopName)).getText().toString());

        main.findViewById(R.id.keywordSearchButton).performClick();
        Host.settle();
        assertEquals("検索履歴", text(main, R.id.title));
        assertEquals(Arrays.asList("梅田店", "三宮店"), names(main, R.id.shopList));
        List<String> stored = new ArrayList<>();
        for (Place place : ShopRepository.getInstance(main).getShopSearchHistory()) {
            stored.add(place.name);
        }
        // Storage holds the same order as the screen, newest first.
        assertEquals(Arrays.asList("梅田店", "三宮店"), stored);
    }

    @Test
    public void j12ShopDetailShowsTheShopAndTogglesTheFavourite() {
        // Logs in first because the favourite toggle is hidden for logged-out users, as the last
        // test shows.
        Host.logIn("tester@example.com", "test1234");
        ShopActivity detail = openDetailFromList(openKobeShops(), "元町店");
        assertEquals("元町店", text(detail, R.id.shopName));
        assertEquals("〒6500011\n兵庫県 神戸市中央区 下山手通2-2", text(detail, R.id.address));
        assertEquals("冷凍食品が充実。", text(detail, R.id.intro));
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.genreList)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.paymentList)).getAdapter().getItemCount());

        detail.findViewById(R.id.telButton).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        // The tel button builds an ACTION_DIAL intent, which opens the dialer without placing a
        // call, with a tel: URI built from the shop's number.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0780000102", dial.getData().toString());

        assertEquals("お気に入りに登録", text(detail, R.id.settingFavoriteShopLabel));
        // The toggle flips the label between register and remove once settled.
        detail.findViewById(R.id.settingFavoriteShop).performClick();
        Host.settle();
        assertEquals("お気に入りを解除", text(detail, R.id.settingFavoriteShopLabel));
        detail.findViewById(R.id.mapButton).performClick();
        Host.settle();
        // The round trip to the shop map and back must not reset the label to its starting text.
        detail.onBackPressed();
        Host.settle();
        assertEquals("the label survives the map and back", "お気に入りを解除", text(detail, R.id.settingFavoriteShopLabel));
        // 101 is 三宮店, already a favourite after login as j14 shows, and 102 is 元町店, added just
        // now.
        assertEquals(Set.of(101L, 102L), ShopRepository.getInstance(detail).loadFavoriteShopIds());
        assertEquals(Arrays.asList("三宮店", "元町店"), names(openFavourites(), R.id.shopList));

        // The second tap removes the favourite: both the label and the stored ids return to their
        // starting state.
        detail.findViewById(R.id.settingFavoriteShop).performClick();
        Host.settle();
        assertEquals("お気に入りに登録", text(detail, R.id.settingFavoriteShopLabel));
        assertEquals(Set.of(101L), ShopRepository.getInstance(detail).loadFavoriteShopIds());
        assertEquals(Arrays.asList("三宮店"), names(openFavourites(), R.id.shopList));
    }

    @Test
    public void j14FavouriteListLoadsOnFirstOpenAndOpensADetail() {
        Host.logIn("tester@example.com", "test1234");
        ShopActivity favourites = openFavourites();
        assertEquals(Arrays.asList("三宮店"), names(favourites, R.id.shopList));
        assertEquals(View.GONE, favourites.findViewById(R.id.shopNoneMessage).getVisibility());

        ((RecyclerView) favourites.findViewById(R.id.shopList)).getChildAt(0).performClick();
        Host.settle();
        assertEquals("三宮店", text(favourites, R.id.shopName));
        assertEquals("お気に入りを解除", text(favourites, R.id.settingFavoriteShopLabel));
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void favouriteStoreOpensAndReadsInsideItsOwnOpenTransaction() throws InterruptedException {
        ShopRepository repository = ShopRepository.getInstance(RuntimeEnvironment.getApplication());
        boolean[] opened = {false, false};
        // Runs on a separate daemon thread so that a hung database open cannot keep the runner
        // alive. The join gives up after 5 s, leaving the flags false and failing the assertions;
        // the array carries results out of the lambda.
        Thread writer = new Thread(() -> {
            repository.beginTransaction();
            opened[0] = repository.getDatabaseHelper().getWritableDatabase() != null;
            opened[1] = repository.getDatabaseHelper().getReadableDatabase() != null;
            repository.endTransaction(false);
        });
        writer.setDaemon(true);
        writer.start();
        writer.join(5000);
        assertTrue("opened for writing inside the transaction", opened[0]);
        assertTrue("opened for reading inside the transaction", opened[1]);
    }

    @Test
    public void favouriteRowTappedWhileTheListRebindsIsIgnored() {
        Host.logIn("tester@example.com", "test1234");
        ShopActivity favourites = openFavourites();
        RecyclerView list = favourites.findViewById(R.id.shopList);
        View row = list.getChildAt(0);
        // notifyDataSetChanged invalidates adapter positions until the next layout, so the old
        // row's click below finds no position.
        list.getAdapter().notifyDataSetChanged();   // as a new favourites result does
        row.performClick();                          // before the new layout: the row has no position
        Host.settle();
        // The click before layout is ignored: the list stays as it was and no detail opens.
        assertEquals(Arrays.asList("三宮店"), names(favourites, R.id.shopList));

        // After settling, a freshly laid-out row does open the detail inside the same favourites
        // activity.
        list.getChildAt(0).performClick();
        Host.settle();
        assertEquals("三宮店", text(favourites, R.id.shopName));
    }

    @Test
    public void refineRowsShowTheirOwnTickWhenARowIsReusedForAnother() {
        MainActivity main = openShopTab();
        main.findViewById(R.id.refineSearchButton).performClick();
        Intent refineIntent = shadowOf(main).peekNextStartedActivity();
        ShopActivity refine = Host.follow(main);
        for (int id : new int[] {R.id.genreList, R.id.paymentList}) {
            RecyclerView list = refine.findViewById(id);
            // For each list, ticks row 0 and then rebinds the same holder to item 1 and back. The
            // box must show the state of the item it is bound to, not keep the state of the view.
            CheckBox box = list.getChildAt(0).findViewById(R.id.checkBox);
            box.performClick();
            RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(0));
            list.getAdapter().bindViewHolder(row, 1);   // the ticked row's view shows the unticked second item
            assertFalse(box.isChecked());
            list.getAdapter().bindViewHolder(row, 0);
            assertTrue(box.isChecked());
        }
        refine.findViewById(R.id.refineSearchButton).performClick();
        shadowOf(main).receiveResult(refineIntent, Activity.RESULT_OK, shadowOf(refine).getResultIntent());
        Host.settle();
        // Both row 0 ticks survive the rebinding, so the result is genre 食品 with the 会員カード
        // payment.
        assertEquals("食品 with 会員カード, as ticked", Arrays.asList("三宮店", "姫路駅前店", "梅田店"), names(main, R.id.shopList));
    }

    /** Fills the refine screen the open list starts (keyword, genre rows to tick) and hands its result back. */
    private static void refineFromList(MainActivity main, String keyword, int... genreRows) {
        // Follows the same start, follow and receiveResult order as j9, because the result intent
        // must be peeked before Host.follow.
        main.findViewById(R.id.refineSearchButton).performClick();
        Intent refineIntent = shadowOf(main).peekNextStartedActivity();
        ShopActivity refine = Host.follow(main);
        ((TextView) refine.findViewById(R.id.keyword)).setText(keyword);
        for (int row : genreRows) {
            ((RecyclerView) refine.findViewById(R.id.genreList)).getChildAt(row).findViewById(R.id.checkBox).performClick();
        }
        refine.findViewById(R.id.refineSearchButton).performClick();
        shadowOf(main).receiveResult(refineIntent, Activity.RESULT_OK, shadowOf(refine).getResultIntent());
        Host.settle();
    }

    @Test
    public void refineFromAnOpenListKeepsItsCategoryAndShowsTheNoneMessageWhenNothingMatches() {
        MainActivity main = openKobeShops();
        // Refining from the 神戸市 list keeps that city, so 梅田店 is excluded even though it also
        // matches 酒類.
        refineFromList(main, "", 2);   // 酒類 in 神戸市: 須磨店 (梅田店 is elsewhere)
        assertEquals(Arrays.asList("須磨店"), names(main, R.id.shopList));

        // An unmatched keyword swaps the list for the none message instead of showing an empty
        // list.
        refineFromList(main, "存在しない店");
        assertEquals(View.VISIBLE, main.findViewById(R.id.shopNoneMessage).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.shopList).getVisibility());
    }

    @Test
    public void keywordWithoutMatchesSaysSoAndPickingTheSameShopAgainKeepsOneHistoryRow() {
        MainActivity main = openShopTab();
        selectMode(main, 1);
        main.findViewById(R.id.keywordSearchButton).performClick();
        Host.settle();
        ((SearchView) main.findViewById(R.id.searchView)).setQuery("存在しない店", false);
        Host.settle();
        // A query with no match gets its own title, different from both the results title and the
        // history title.
        assertEquals("該当する店舗はありません", text(main, R.id.title));
        main.onBackPressed();
        Host.settle();

        searchAndPick(main, "三宮", "三宮店");
        searchAndPick(main, "三宮", "三宮店");
        // Picking the same shop twice stores one history entry, not two.
        assertEquals(1, ShopRepository.getInstance(main).getShopSearchHistory().size());
    }

    @Test
    public void detailOpenedForRefreshLearnsTheFavouriteFlagFromTheServer() {
        Host.logIn("tester@example.com", "test1234");
        // A Place with only an id and a name. KEY_PARAM_NEEDS_REFRESH makes the detail ask the
        // server, which reports shop 101 as this user's favourite.
        Place shop = new Place();
        shop.shopId = 101;
        shop.name = "三宮店";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class)
                .putExtra("BUNDLE_KEY_START_SCREEN_TYPE", ShopActivity.ScreenType.SHOP)
                .putExtra("KEY_PARAM_SHOP_ENTITY", shop).putExtra("KEY_PARAM_NEEDS_REFRESH", true);
        ShopActivity detail = Host.launch(intent);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.settingFavoriteShop).getVisibility());
        assertEquals("お気に入りを解除", text(detail, R.id.settingFavoriteShopLabel));
    }

    @Test
    public void shopNavigationSetterTurnsTheBackArrowOffAndOn() {
        Place shop = new Place();
        shop.name = "三宮店";
        ShopActivity detail = Host.launch(new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class)
                .putExtra("BUNDLE_KEY_START_SCREEN_TYPE", ShopActivity.ScreenType.SHOP).putExtra("KEY_PARAM_SHOP_ENTITY", shop));
        ShopBaseFragment fragment = (ShopBaseFragment) detail.getSupportFragmentManager().findFragmentById(R.id.container);
        // Masks the DISPLAY_HOME_AS_UP bit to check the back arrow alone, whatever other display
        // options are set.
        fragment.setShopNavigationEnabled(false);
        assertEquals(0, detail.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        fragment.setShopNavigationEnabled(true);
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, detail.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void loggedOutUsersGetNoFavouriteToggleAndNoFavouriteList() {
        ShopActivity detail = openDetailFromList(openKobeShops(), "三宮店");
        // Logged out, the toggle is GONE, and the favourites screen has no shopList view at all,
        // so findViewById returns null.
        assertEquals(View.GONE, detail.findViewById(R.id.settingFavoriteShop).getVisibility());
        ShopActivity favourites = openFavourites();
        assertEquals(null, favourites.findViewById(R.id.shopList));
    }
}
