/*
 * Tests the leaflet list and leaflet detail screens that ShopActivity shows after the bottom-bar
 * leaflet button is tapped in MainActivity. openLeaflets returns the started ShopActivity, and
 * openFirstLeaflet taps the first card and returns the detail's ZoomImageView. The tests then read
 * that view's fields (bitmap, minWidth, maxWidth, displayRect, fitRect, animation) directly.
 * touch() builds multi-pointer MotionEvents, so pinches, drags and double taps can be replayed
 * exactly. Other tests cover page wrap-around, a failed download with the network removed, a tap
 * during a rebind, and the logged-out and nothing-on-show states.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.AppTest;
import app.Host;
import app.garlevik.PreferenceStore;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.MainActivity;
import jp.ralnetro.android.valuewallet.activity.ShopActivity;
import jp.ralnetro.android.valuewallet.view.LeafletImageView;
import jp.ralnetro.android.valuewallet.view.ZoomImageView;

/** J15 leaflet list and J16 leaflet detail, opened from MainActivity's bottom bar. */
public class LeafletJobsTest extends AppTest {

    /**
     * Login state comes from the calling test; Host.follow returns the activity the button tap
     * started.
     */
    private static ShopActivity openLeaflets() {
        MainActivity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.bottomBarLeafletButton).performClick();
        return Host.follow(main);
    }

    /** Taps the first leaflet card and lets its first page download. */
    private static ZoomImageView openFirstLeaflet(ShopActivity shop) {
        RecyclerView list = shop.findViewById(R.id.leafletList);
        // The tap goes to the card view inside the row, not the row itself.
        list.getChildAt(0).findViewById(R.id.cardView).performClick();
        Host.settle();
        // Returns the detail's image view once its first page has downloaded.
        return shop.findViewById(R.id.image);
    }

    @Test
    public void j15LeafletListLoadsOnFirstOpenWithImagesAtTheRowWidth() {
        Host.logIn("tester@example.com", "test1234");
        ShopActivity shop = openLeaflets();

        RecyclerView list = shop.findViewById(R.id.leafletList);
        // getChildCount counts laid-out rows, so both leaflets must fit on screen.
        assertEquals("the two leaflets on show today", 2, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals("今週のチラシ", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The period joins the start and end dates with a full-width tilde.
        assertEquals("2025/01/06\uff5e2099/12/31", ((TextView) row.findViewById(R.id.period)).getText().toString());
        LeafletImageView image = row.findViewById(R.id.image);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertTrue(image.getWidth() > 0);
        // The bitmap is decoded at the image view's laid-out width, not the file's own size.
        assertEquals("decoded at the laid-out width", image.getWidth(), bitmap.getWidth());
    }

    @Test
    public void j16LeafletDetailShowsTheFullImageZoomableAndPannable() throws InterruptedException {
        Host.logIn("tester@example.com", "test1234");
        ZoomImageView zoom = openFirstLeaflet(openLeaflets());

        int screenWidth = zoom.getResources().getDisplayMetrics().widthPixels;
        // The full-size bitmap is four screen widths wide, and minWidth brings it back to one. For
        // example, a 480 px screen gives a 1920 px bitmap, minWidth 480 and maxWidth 2400.
        assertEquals("decoded at 4x the screen width", 4 * screenWidth, zoom.bitmap.getWidth());
        assertEquals(zoom.bitmap.getWidth() / 4f, zoom.minWidth, 0.01f);
        assertEquals(5 * zoom.minWidth, zoom.maxWidth, 0.01f);
        assertEquals(new RectF(0, 0, zoom.getWidth(), zoom.getHeight()), zoom.displayRect);
        assertEquals(View.VISIBLE, ((View) zoom.getParent()).findViewById(R.id.movePage).getVisibility());

        // pinch out ten-fold: the image grows to the 5x limit and no further
        long t = SystemClock.uptimeMillis();
        // Two fingers start at x 60 and 260, 200 px apart, and each of 15 moves spreads them 60 px
        // further on each side. They end at -840 and 1160, 2000 px apart, a ten-fold pinch. The
        // pointer-index bits mark the second finger as the one going down and up.
        zoom.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 60, 200));
        zoom.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 200, 260, 200));
        for (int i = 1; i <= 15; i++) {
            zoom.dispatchTouchEvent(touch(t, t + 10 + 10 * i, MotionEvent.ACTION_MOVE, 60 - 60 * i, 200, 260 + 60 * i, 200));
        }
        zoom.dispatchTouchEvent(touch(t, t + 250, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -840, 200, 1160, 200));
        zoom.dispatchTouchEvent(touch(t, t + 260, MotionEvent.ACTION_UP, -840, 200));
        // Clamped at maxWidth even though the pinch asked for ten times the base size.
        assertEquals(zoom.maxWidth, zoom.displayRect.width(), 0.01f);
        assertEquals(zoom.maxHeight, zoom.displayRect.height(), 0.01f);

        // drag: the image follows the finger
        RectF before = new RectF(zoom.displayRect);
        t += 1000;
        // Each of five moves goes 20 px left and 10 px up, so the image's left and top edges must
        // end up smaller than before.
        zoom.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 200, 200));
        for (int i = 1; i <= 5; i++) {
            zoom.dispatchTouchEvent(touch(t, t + 20 * i, MotionEvent.ACTION_MOVE, 200 - 20 * i, 200 - 10 * i));
        }
        zoom.dispatchTouchEvent(touch(t, t + 120, MotionEvent.ACTION_UP, 100, 150));
        assertTrue(zoom.displayRect.left < before.left && zoom.displayRect.top < before.top);
        assertEquals(zoom.maxWidth, zoom.displayRect.width(), 0.01f);

        // double tap: an animated zoom back to the base size, still covering the view
        t += 1000;
        // Two taps at one point, the second down 100 ms after the first up, form the double tap.
        zoom.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 100, 100));
        zoom.dispatchTouchEvent(touch(t, t + 50, MotionEvent.ACTION_UP, 100, 100));
        zoom.dispatchTouchEvent(touch(t + 150, t + 150, MotionEvent.ACTION_DOWN, 100, 100));
        zoom.dispatchTouchEvent(touch(t + 150, t + 200, MotionEvent.ACTION_UP, 100, 100));
        assertTrue(zoom.animation.running);
        Thread.sleep(350); // the animation runs on the wall clock for 300 ms
        Canvas screen = new Canvas(Bitmap.createBitmap(zoom.getWidth(), zoom.getHeight(), Bitmap.Config.ARGB_8888));
        // Drawing lets the animation step to its end once the wall-clock time has passed.
        zoom.draw(screen);
        zoom.draw(screen);
        assertTrue(!zoom.animation.running);
        assertEquals(zoom.minWidth, zoom.displayRect.width(), 0.01f);
        assertEquals(zoom.minHeight, zoom.displayRect.height(), 0.01f);
        // At base size the image still covers the fit box.
        assertTrue(zoom.displayRect.contains(zoom.fitRect));

        // a fit scale below 1 centres the smaller box in the view
        zoom.scale = 0.8f;
        zoom.fitImage();
        float w = zoom.getWidth(), h = zoom.getHeight();
        assertEquals(0.1f * w, zoom.fitRect.left, 0.5f);
        assertEquals(0.1f * h, zoom.fitRect.top, 0.5f);
        assertEquals(0.8f * w, zoom.fitRect.width(), 0.5f);
    }

    @Test
    public void leafletDetailPagesWrapAtTheEndAndAFailedDownloadHidesTheImage() {
        Host.logIn("tester@example.com", "test1234");
        ShopActivity shop = openLeaflets();
        ZoomImageView zoom = openFirstLeaflet(shop);
        View next = shop.findViewById(R.id.movePage);

        Bitmap first = zoom.bitmap;
        // movePage advances one page of the two-page leaflet, which needs a download.
        next.performClick();
        Host.settle();
        assertNotSame("page 2 of 2", first, zoom.bitmap);
        next.performClick();
        Host.settle();
        // A second advance past the last page wraps to page 1 and reuses the bitmap already held,
        // so it is the same object.
        assertSame("back to page 1, from memory", first, zoom.bitmap);

        // the second leaflet's pages fail to download with the network gone
        shop.onBackPressed();
        Host.settle();
        ConnectivityManager connectivity = (ConnectivityManager) shop.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the download fails before reaching the server and the
        // connect-error dialog is shown.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RecyclerView list = shop.findViewById(R.id.leafletList);
        list.getChildAt(1).findViewById(R.id.cardView).performClick();
        Host.settle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(shop.getString(R.string.http_error_connect), shadowOf(dialog).getMessage().toString());
        // The image view is left invisible instead of showing a stale page.
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.image).getVisibility());
    }

    @Test
    public void leafletTappedWhileTheListRebindsIsIgnored() {
        Host.logIn("tester@example.com", "test1234");
        ShopActivity shop = openLeaflets();
        RecyclerView list = shop.findViewById(R.id.leafletList);
        View card = list.getChildAt(0).findViewById(R.id.cardView);
        // After notifyDataSetChanged the row's holder has no adapter position until the next
        // layout, so the tap must be ignored and no detail opened.
        list.getAdapter().notifyDataSetChanged();   // as a new leaflet list does
        card.performClick();                         // before the new layout: the row has no position
        Host.settle();
        assertNull(shop.findViewById(R.id.movePage));

        // Once settled, the list has laid out again and a tap opens the detail.
        assertTrue(openFirstLeaflet(shop).bitmap != null);
    }

    @Test
    public void leafletListIsDisabledLoggedOutAndSaysSoWhenNoLeafletIsOnShow() {
        ShopActivity shop = openLeaflets();
        assertNull(shop.findViewById(R.id.leafletList));
        // Logged out, the container shows the disabled-function message in place of the list.
        assertEquals(shop.getString(R.string.fragment_disabled_function_message), shownText(shop));

        Host.logIn("tester@example.com", "test1234");
        PreferenceStore store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        // a tester's day (authority 2) on which no leaflet is open
        store.commitEditor(store.editPrefs().putLong("key_pref_test_open_at", 1577836800000L));
        shop = openLeaflets();
        // The list is hidden and the no-leaflet message shown in its place.
        assertEquals(View.GONE, shop.findViewById(R.id.leafletList).getVisibility());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.leafletNoneMessage).getVisibility());
    }

    /** The text of the disabled-function layout in ShopActivity's container. */
    static String shownText(ShopActivity shop) {
        // Reads the first child of the container's first child, where the disabled-function layout
        // puts its message.
        ViewGroup screen = (ViewGroup) ((ViewGroup) shop.findViewById(R.id.container)).getChildAt(0);
        return ((TextView) screen.getChildAt(0)).getText().toString();
    }

    /** A touch event with one pointer per x, y pair. */
    private static MotionEvent touch(long down, long at, int action, float... xy) {
        // Each x, y pair becomes one finger with pointer id equal to its index; an odd trailing
        // value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Pressure and size 1, x and y precision 1, and all meta, button, device, edge, source and
        // flag values 0.
        return MotionEvent.obtain(down, at, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
