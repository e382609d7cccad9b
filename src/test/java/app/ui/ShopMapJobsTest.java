/*
 * Exercises the map screens through StubMap, a test map that exposes the camera, markers and info
 * window and accepts taps and drags. The device location comes from the stub.location system
 * property. clearFix removes it after each test so a location fix never carries over, and each
 * test grants or withholds the location permission itself. openMap reaches the map the way a user
 * does, through the main tab and then the mode tab, and find walks the fragment tree to return the
 * map fragment.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.AppTest;
import app.Host;
import app.model.Place;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.MainActivity;
import jp.ralnetro.android.valuewallet.activity.ShopActivity;
import stub.host.StubMap;

/** J10 shops on the map near the current location, J13 a shop's own map. */
public class ShopMapJobsTest extends AppTest {

    /**
     * Runs after every test. Clearing a property that was never set does nothing, so tests without
     * a fix are unaffected.
     */
    @After
    public void clearFix() {
        System.clearProperty("stub.location");
    }

    /** Opens Main's shop tab in map mode, as the user does, and returns the map fragment. */
    private static ShopLocationFragment openMap(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).view.performClick();
        Host.settle();
        ((TabLayout) main.findViewById(R.id.tab_shop_select_layout)).getTabAt(1).view.performClick();
        Host.settle();
        return find(main.getSupportFragmentManager(), ShopLocationFragment.class);
    }

    private static MainActivity launchMain() {
        // Launches with NEW_TASK and CLEAR_TOP flags.
        return Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Searches depth-first through each fragment and then its child fragments, returning the first
     * instance of the type or null.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Marker title → marker. */
    private static Map<String, Marker> markers(StubMap map) {
        // A TreeMap orders markers by title, so assertions compare a sorted list. Markers with the
        // same title keep only the last one.
        Map<String, Marker> byTitle = new TreeMap<>();
        for (Marker marker : map.markers()) {
            byTitle.put(marker.getTitle(), marker);
        }
        return byTitle;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void j10ShopsNearTheFixShowOnTheMapAndOpenFromTheInfoWindow() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Grants the permission and sets a fix near 三宮, so the search centres on that fix.
        System.setProperty("stub.location", "34.697,135.197"); // 三宮: 三宮店 ~0.3 km, 元町店 ~1.3 km away
        MainActivity main = launchMain();
        ShopLocationFragment fragment = openMap(main);
        StubMap map = StubMap.in(fragment.getView());

        assertEquals(new LatLng(34.697, 135.197), map.camera().target);
        Map<String, Marker> shown = markers(map);
        // Only the two shops near the fix get markers, listed in title order.
        assertEquals(List.of("三宮店", "元町店"), new ArrayList<>(shown.keySet()));

        map.tap(shown.get("三宮店"));
        Host.settle();
        assertEquals("三宮店", text(map.infoWindow(), R.id.shopName));
        // A distance under 1 km shows whole metres, for example "300m". 元町店 at about 1.3 km shows
        // one decimal place, for example "1.3km", which the second pattern checks.
        assertTrue(text(map.infoWindow(), R.id.distance).matches(".*\\d+m.*"));
        map.tap(shown.get("元町店"));
        Host.settle();
        assertTrue(text(map.infoWindow(), R.id.distance).matches(".*\\d\\.\\dkm.*"));

        // The info window belongs to the last tapped marker, 元町店, so the detail opens with code
        // S102.
        map.tapInfoWindow();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(ShopActivity.ScreenType.SHOP, opened.getSerializableExtra("BUNDLE_KEY_START_SCREEN_TYPE"));
        assertEquals("S102", ((Place) opened.getSerializableExtra("KEY_PARAM_SHOP_ENTITY")).code);
    }

    @Test
    public void j13ShopMapShowsTheShopsPinWithTheCameraOnIt() {
        Place shop = new Place();
        shop.shopId = 101;
        shop.code = "S101";
        shop.name = "三宮店";
        // Coordinates are given as strings, which the map screen turns into the LatLng checked
        // below.
        shop.latitude = "34.695";
        shop.longitude = "135.195";
        FragmentActivity activity = Host.launch(new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class)
                .putExtra("BUNDLE_KEY_START_SCREEN_TYPE", ShopActivity.ScreenType.SHOP)
                .putExtra("KEY_PARAM_SHOP_ENTITY", shop));
        activity.findViewById(R.id.mapButton).performClick();
        Host.settle();

        ShopMapFragment fragment = find(activity.getSupportFragmentManager(), ShopMapFragment.class);
        assertEquals("三宮店", text(fragment.getView(), R.id.shopName));
        StubMap map = StubMap.in(fragment.mapView);
        LatLng at = new LatLng(34.695, 135.195);
        assertEquals(at, map.camera().target);
        // The shop's own map centres on the pin at zoom 15, with one marker and the my-location
        // layer on.
        assertEquals(15f, map.camera().zoom, 0f);
        assertEquals(1, map.markers().size());
        assertEquals("三宮店", map.markers().get(0).getTitle());
        assertEquals(at, map.markers().get(0).getPosition());
        assertTrue(map.isMyLocationEnabled());
    }

    @Test
    public void j10GyomucaOnlyCheckboxDropsShopsWithoutTheCard() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A fix near 須磨 puts one shop in reach, and that shop takes no member card.
        System.setProperty("stub.location", "34.644,135.114"); // 須磨: 須磨店 takes no member card
        MainActivity main = launchMain();
        StubMap map = StubMap.in(openMap(main).getView());
        assertEquals(List.of("須磨店"), new ArrayList<>(markers(map).keySet()));

        // Ticking the checkbox drops shops without the card, which empties the map; unticking it
        // restores the marker.
        main.findViewById(R.id.gyomucaAvailable).performClick();
        Host.settle();
        assertTrue(map.markers().isEmpty());

        main.findViewById(R.id.gyomucaAvailable).performClick();
        Host.settle();
        assertEquals(List.of("須磨店"), new ArrayList<>(markers(map).keySet()));
    }

    @Test
    public void j10PermissionDeniedCentresOnTheDefaultAndSearchesWhereTheMapIsDragged() {
        // The permission is not granted, so opening the map asks for it; the fix is set but never
        // used once the request is denied.
        System.setProperty("stub.location", "34.697,135.197");
        MainActivity main = launchMain();
        ShopLocationFragment fragment = openMap(main);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION), List.of(asked.requestedPermissions));
        // Delivers the denial by hand through the activity's callback.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        Host.settle();

        StubMap map = StubMap.in(fragment.getView());
        // Without permission the camera goes to DEFAULT_LOCATION, and no shop is close enough to
        // it to get a marker.
        assertEquals(ShopLocationFragment.DEFAULT_LOCATION, map.camera().target);
        assertTrue("no shop within reach of the default centre", map.markers().isEmpty());

        // Dragging the map to 三宮 searches around the new centre and brings up the same two shops
        // as j10.
        map.drag(new LatLng(34.697, 135.197));
        Host.settle();
        Map<String, Marker> shown = markers(map);
        assertEquals(List.of("三宮店", "元町店"), new ArrayList<>(shown.keySet()));
        map.tap(shown.get("三宮店"));
        Host.settle();
        // With no fix there is nothing to measure from, so the distance view is GONE.
        assertEquals("without a fix no distance is shown", View.GONE,
                map.infoWindow().findViewById(R.id.distance).getVisibility());
    }

    @Test
    public void j10NoFixWithin15SecondsSaysSoAndCentresOnTheDefault() {
        // The permission is granted but stub.location is unset, so no fix arrives and the locating
        // dialog stays up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = launchMain();
        StubMap map = StubMap.in(openMap(main).getView());
        assertTrue("locating", ShadowDialog.getLatestDialog().isShowing());

        // Moving the clock 15 seconds forward hits the locating timeout and replaces the dialog
        // with a failure alert.
        Host.advance(Duration.ofSeconds(15));
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("現在地を取得できませんでした。",
                ((TextView) failed.findViewById(android.R.id.message)).getText().toString());
        // Confirming the alert centres the map on DEFAULT_LOCATION.
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(ShopLocationFragment.DEFAULT_LOCATION, map.camera().target);
    }
}
