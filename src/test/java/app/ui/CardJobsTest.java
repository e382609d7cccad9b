/*
 * Tests MainActivity's card tab in Robolectric against the stub server: each test logs in, opens
 * the tab with openTab, then reads the views the tab filled. Host.settle runs the pending work
 * after each tap, and Host.advance moves the clock for the barcode countdown. The history tests
 * open a list from the card menu with tapMenuRow and read each row back through row() as "date |
 * deal | shop | signed amount unit". total() then adds those rows up, so the list can be checked
 * against the balance or points the tab showed. barcode() decodes the drawn barcode bitmap with
 * ZXing, so the token is read from the pixels rather than from a field.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.NumberFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.AppTest;
import app.Host;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.LoginActivity;
import jp.ralnetro.android.valuewallet.activity.MainActivity;

/** J4 card, J5 card history, J6 point history: MainActivity's CARD tab against the stub server. */
public class CardJobsTest extends AppTest {

    /** Taps one of MainActivity's tabs, on a newly launched MainActivity when main is null. */
    private static MainActivity openTab(MainActivity main, MainActivity.MainTab tab) {
        // A null main launches a fresh activity. Otherwise the same one is reused, so leaving a
        // tab and coming back runs on one activity, as the brightness test needs.
        if (main == null) {
            main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        }
        // The tab strip is the TabLayout's first child, and its children are taken to be in
        // MainTab order, so a tab's ordinal picks its tab view.
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(tab.ordinal()).performClick();
        // Lets the fragment switch and any server calls it starts finish before the caller reads
        // views.
        Host.settle();
        return main;
    }

    /** Logs in an account with two-step auth: the login screen, then the code the server mailed. */
    private static void logInWithCode(String email, String password) {
        Activity login = Host.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("BUNDLE_KEY_START_SCREEN_TYPE", LoginActivity.StartScreenType.LOGIN));
        ((EditText) login.findViewById(R.id.inputAdress)).setText(email);
        ((EditText) login.findViewById(R.id.inputPassword)).setText(password);
        // After the login tap, Host.follow returns the activity the login screen started, the
        // code-entry screen, which the next steps fill in.
        login.findViewById(R.id.login_button).performClick();
        Host.settle();
        Activity security = Host.follow(login);
        ((EditText) security.findViewById(R.id.inputCode)).setText(server.lastCodeSentTo(email));
        security.findViewById(R.id.commit).performClick();
        Host.settle();
    }

    /** Taps the card menu row at a position: 0 balance update, 1 card history, 2 point history. */
    private static void tapMenuRow(MainActivity main, int position) {
        // The position indexes the RecyclerView's laid-out children, which match adapter positions
        // only while all three rows are on screen and unscrolled.
        RecyclerView menu = main.findViewById(R.id.menuList);
        menu.getChildAt(position).performClick();
        Host.settle();
    }

    /** Scrolls the list to its last row and pulls it up, as a finger does. */
    private static void pullFromEnd(PullToRefreshListView list) {
        ListView rows = list.getRefreshableView();
        rows.setSelection(rows.getCount() - 2); // the last row; the library's footer follows it
        // Lets the selection lay out before the touches start, so the pull begins from the end of
        // the list.
        Host.advance(Duration.ofMillis(100));
        // All events share down time t. Ten moves of 60 px each, 10 ms apart, then an up at t+120,
        // give a 600 px upward drag starting 10 px above the bottom edge.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 10f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 600, 0));
        Host.settle();
    }

    /** Number of history rows the list holds. */
    private static int rowCount(PullToRefreshListView list) {
        // The ListView wraps the data adapter in a HeaderViewListAdapter, so it is unwrapped to
        // leave the library's header and footer rows out of the count.
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }

    /** A history row as the screen's adapter draws it: date | deal | shop | +/- amount unit. */
    private static String row(PullToRefreshListView list, int position) {
        ListView rows = list.getRefreshableView();
        // Passing no convertView builds a fresh row for the position, so rows scrolled off screen
        // can be read as well.
        View row = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getView(position, null, rows);
        View icon = row.findViewById(R.id.plusMinus);
        // A hidden icon gives no sign. Otherwise the icon's source drawable, read through the
        // Robolectric shadow, picks "+" for the plus icon and "-" for anything else. For example,
        // a shown plus icon with value "3,000" and unit "円" ends the row with "+3,000円".
        String sign = icon.getVisibility() != View.VISIBLE ? ""
                : shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId() == R.drawable.ic_ico_plus ? "+" : "-";
        return text(row, R.id.date) + " | " + text(row, R.id.dealName) + " | " + text(row, R.id.shopName) + " | "
                + sign + text(row, R.id.value) + text(row, R.id.unit);
    }

    /** Where a view is drawn on the screen. */
    private static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The rows' amounts added up with their signs, formatted as the card tab shows a total. */
    private static String total(PullToRefreshListView list, String unit) {
        // Each row's amount is taken from its last field. The greedy ".* \\| " removes everything
        // up to the final separator, so "… | 三宮店 | -410円" leaves "-410円", and stripping every
        // character except digits and signs leaves "-410". A row ending "+3,000円" gives "+3000",
        // which parseInt accepts with its leading plus.
        int sum = 0;
        for (int i = 0; i < rowCount(list); i++) {
            sum += Integer.parseInt(row(list, i).replaceAll(".* \\| ", "").replaceAll("[^0-9+-]", ""));
        }
        // Uses default-locale digit grouping, so a sum of 7720 becomes "7,720" in a comma-grouping
        // locale, followed by the unit.
        return NumberFormat.getNumberInstance().format(sum) + unit;
    }

    /** A server time (UTC) as the device shows it, in its own time zone. */
    private static String local(String utc, String pattern) {
        // The server string is read as a UTC wall time and shifted into the device's zone. For
        // example, "2025-03-05T03:55:00" in a UTC+9 zone with pattern "yyyy.MM.dd HH:mm" becomes
        // "2025.03.05 12:55".
        return LocalDateTime.parse(utc).atOffset(ZoneOffset.UTC).atZoneSameInstant(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern(pattern));
    }

    /** The start of a history row dated at a server time. */
    private static String at(String utc) {
        // Matches the "date | " prefix that row() builds, so an expected row is at(time) followed
        // by the remaining fields.
        return local(utc, "yyyy.MM.dd HH:mm") + " | ";
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window's view tree, so it finds views inside any fragment the activity
     * shows.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Reads back the text of the barcode the card screen shows. */
    private static String barcode(Activity screen) throws Exception {
        // Throws a ClassCastException if the view holds anything but a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.barcodeView)).getDrawable()).getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Copies the ARGB pixels row by row with a stride of w, the layout RGBLuminanceSource
        // expects.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // HybridBinarizer turns the pixels into black and white, and MultiFormatReader tries each
        // format it knows. If nothing decodes it throws NotFoundException, which fails the test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
                .getText();
    }

    @Test
    public void j4CardShowsBalanceCardNumberAndACountingDownOneTimeBarcode() throws Exception {
        Host.logIn("tester@example.com", "test1234");
        MainActivity main = openTab(null, MainActivity.MainTab.CARD);

        assertEquals("9000 0000 0000 0011", text(main, R.id.cardNo));
        assertEquals("111111", text(main, R.id.pinNo));
        // 10,000 charged + 100 bonus - 2,380 paid; 23 points
        assertEquals("7,720円", text(main, R.id.balanceTotal));
        assertEquals("7,620円", text(main, R.id.basicValue));
        // The server's UTC expiry is shown in the device's own zone, so the expected date is
        // converted the same way.
        assertEquals("有効期限：" + local("2027-01-12T15:20:00", "yyyy.MM.dd"), text(main, R.id.basicExpireDate));
        assertEquals("0円", text(main, R.id.couponValue));
        assertEquals("", text(main, R.id.couponExpireDate));
        assertEquals("23pt", text(main, R.id.pointTotal));
        // A screenBrightness of 1 forces full brightness while the card is shown. The other test
        // checks for -1, the window's "no override" value.
        assertEquals(1f, main.getWindow().getAttributes().screenBrightness, 0f);

        ArrayList<View> labelled = new ArrayList<>();
        // findViewsWithText matches substrings, so the list must hold exactly the two expiry-date
        // views, in this order. Any other view carrying the label text would fail it.
        main.getWindow().getDecorView().findViewsWithText(labelled, "有効期限", View.FIND_VIEWS_WITH_TEXT);
        assertEquals("one label each, before the date", List.of(main.findViewById(R.id.basicExpireDate),
                main.findViewById(R.id.pointExpireDate)), labelled);

        // the one-time token as a barcode, valid for ten minutes, with nothing over it
        assertEquals(View.VISIBLE, main.findViewById(R.id.barcodeLayout).getVisibility());
        Rect barcodeArea = bounds(main.findViewById(R.id.barcodeView));
        assertTrue(barcodeArea.width() > 0);
        // The barcode must have a width and must not share any screen area with the animation
        // view.
        assertFalse(Rect.intersects(barcodeArea, bounds(main.findViewById(R.id.barcodeAnimationView))));
        String token = barcode(main);
        // The decoded token must be exactly sixteen digits.
        assertTrue(token, token.matches("[0-9]{16}"));
        // Right after drawing, the countdown reads 10:00 or a time in the minute just below it.
        assertTrue(text(main, R.id.validTime), text(main, R.id.validTime).matches("(10:00|09:[0-5][0-9])"));
        Host.advance(Duration.ofMinutes(1));
        // One simulated minute later it must read 08:xx or 09:xx.
        assertTrue(text(main, R.id.validTime), text(main, R.id.validTime).matches("0[89]:[0-5][0-9]"));
        Host.advance(Duration.ofMinutes(9));
        // Ten minutes in all have passed, so the token has expired and the decoded barcode must
        // differ.
        assertNotEquals("expired: a new token is drawn", token, barcode(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.barcodeLayout).getVisibility());

        // the menu: balance update refetches the balance
        RecyclerView menu = main.findViewById(R.id.menuList);
        assertEquals(3, menu.getChildCount());
        ((TextView) main.findViewById(R.id.balanceTotal)).setText("");
        tapMenuRow(main, 0);
        assertEquals("7,720円", text(main, R.id.balanceTotal));
    }

    @Test
    public void j4CardMenuRowReusedAfterTheBalanceRowShowsItsArrow() {
        Host.logIn("tester@example.com", "test1234");
        MainActivity main = openTab(null, MainActivity.MainTab.CARD);
        RecyclerView menu = main.findViewById(R.id.menuList);
        View arrow = menu.getChildAt(0).findViewById(R.id.arrow);
        assertEquals("balance update has no arrow", View.GONE, arrow.getVisibility());
        // Binds position 1 into the view holder of position 0, as recycling does. The arrow only
        // shows again if each bind sets its visibility, not just the balance row hiding it.
        menu.getAdapter().bindViewHolder(menu.getChildViewHolder(menu.getChildAt(0)), 1);   // the row's view reused for card history
        assertEquals(View.VISIBLE, arrow.getVisibility());
    }

    @Test
    public void j4LeavingTheCardTabRestoresBrightnessAndComingBackDrawsANewToken() throws Exception {
        Host.logIn("tester@example.com", "test1234");
        MainActivity main = openTab(null, MainActivity.MainTab.CARD);
        String token = barcode(main);

        openTab(main, MainActivity.MainTab.HOME);
        // -1 is the window's "no override" brightness, so leaving the card tab hands brightness
        // back to the system.
        assertEquals(-1f, main.getWindow().getAttributes().screenBrightness, 0f);

        openTab(main, MainActivity.MainTab.CARD);
        assertEquals(View.VISIBLE, main.findViewById(R.id.barcodeLayout).getVisibility());
        // Coming back draws a new token instead of redrawing the old one.
        assertNotEquals(token, barcode(main));
        assertEquals(1f, main.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void j4LoggedOutCardTabShowsTheDisabledFunctionView() {
        // No login happens here, so the card tab must show only the disabled-function message.
        MainActivity main = openTab(null, MainActivity.MainTab.CARD);
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, main.getString(R.string.fragment_disabled_function_message),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        // Null means the card layout was not inflated at all, not merely hidden.
        assertNull(main.findViewById(R.id.cardNo));
        assertNull(main.findViewById(R.id.menuList));
    }

    @Test
    public void j5CardHistoryPagesPastTheFirstTwentyRows() {
        logInWithCode("user@example.com", "pass1234");
        MainActivity main = openTab(null, MainActivity.MainTab.CARD);
        String balance = text(main, R.id.balanceTotal);
        // Row 1 of the card menu is card history.
        tapMenuRow(main, 1);

        assertEquals("カード利用履歴", main.getTitle().toString());
        PullToRefreshListView list = main.findViewById(R.id.histList);
        // The server's first page is 20 rows long, one short of the 21 it holds, so a further page
        // is needed.
        assertEquals("the first page holds 20 of the 21 rows", 20, rowCount(list));
        // Rows are newest first; an empty shop field shows as two adjacent separators, as in the
        // bonus row.
        assertEquals(at("2025-03-05T03:55:00") + "お支払い | 三宮店 | -410円", row(list, 0));
        assertEquals(at("2025-02-14T18:04:00") + "ボーナス付与 |  | +30円", row(list, 3));
        assertEquals(at("2025-02-08T14:47:00") + "チャージ | 三宮店 | +3,000円", row(list, 4));
        assertEquals(at("2025-01-27T08:13:00") + "クーポン付与 |  | +300円", row(list, 6));
        assertEquals(at("2024-12-21T12:31:00") + "お支払い取消 | 三宮店 | +540円", row(list, 12));

        // The pull from the end fetches the next page and appends it.
        pullFromEnd(list);
        assertEquals(21, rowCount(list));
        assertEquals(at("2024-11-02T10:15:00") + "チャージ | 三宮店 | +5,000円", row(list, 20));
        // Once the last page is in, the list turns pulling off.
        assertEquals("all rows shown: no more pulls", PullToRefreshBase.Mode.DISABLED, list.getMode());
        // The history must sum to the balance read from the card tab before the menu tap.
        assertEquals("the rows add up to the card tab's balance", balance, total(list, "円"));
    }

    @Test
    public void j6PointHistoryShowsEachDealsPoints() {
        logInWithCode("user@example.com", "pass1234");
        MainActivity main = openTab(null, MainActivity.MainTab.CARD);
        String points = text(main, R.id.pointTotal);
        tapMenuRow(main, 2);

        assertEquals("ポイント履歴", main.getTitle().toString());
        PullToRefreshListView list = main.findViewById(R.id.histList);
        // Five rows fit one page, so no pull is needed before checking the mode.
        assertEquals(5, rowCount(list));
        assertEquals(at("2025-02-27T00:38:00") + "ポイント付与 | 姫路駅前店 | +14pt", row(list, 0));
        assertEquals(at("2025-02-02T11:30:00") + "ポイント交換 | 姫路駅前店 | -50pt", row(list, 1));
        assertEquals(at("2025-01-21T04:56:00") + "ボーナスポイント付与 | 元町店 | +66pt", row(list, 2));
        assertEquals("all rows shown: no more pulls", PullToRefreshBase.Mode.DISABLED, list.getMode());
        assertEquals("the rows add up to the card tab's points", points, total(list, "pt"));
    }
}
