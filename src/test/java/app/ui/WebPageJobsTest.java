/*
 * Opens the in-app web page from Home's net-shop menu. It checks that the page loads its given
 * address with JavaScript on, and that back walks the WebView history before closing. openNetShop
 * moves the clock past the delayed load, so each test sees the page already loading.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.AppTest;
import app.Host;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.MainActivity;
import jp.ralnetro.android.valuewallet.activity.WebViewActivity;

/** J43 the in-app web page, opened from Home's net-shop link. */
public class WebPageJobsTest extends AppTest {

    private static WebViewActivity openNetShop() {
        MainActivity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.menuNetShop).performClick();
        WebViewActivity page = Host.follow(main);
        Host.advance(Duration.ofMillis(200)); // the load is posted 100 ms after the view is made
        return page;
    }

    @Test
    public void j43WebPageLoadsTheUrlItIsGiven() {
        WebViewActivity page = openNetShop();
        WebView web = page.findViewById(R.id.webView);
        // The shadow records the last URL passed to loadUrl.
        assertEquals("https://www.netshop.example/onlineshop/", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void backWalksThePageHistoryBeforeClosing() {
        WebViewActivity page = openNetShop();
        WebView web = page.findViewById(R.id.webView);
        // setCanGoBack fakes the page history. With history, back calls goBack once and the
        // activity stays open; without it, back finishes the activity.
        shadowOf(web).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());

        shadowOf(web).setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
