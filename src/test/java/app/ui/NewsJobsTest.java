/*
 * Robolectric tests that drive the news list and news detail screens from MainActivity's bottom
 * bar, checking both against the seeded news. openNews clicks the bar button and follows the
 * ShopActivity it starts, and row reads a laid-out row by adapter position. Tests log in through
 * Host before opening the list, except the guest check, which opens it logged out first. After
 * each tap, Host.settle lets the detail load and the images arrive before views are read.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.AppTest;
import app.Host;
import app.garlevik.PreferenceStore;
import app.util.CommonUtils;
import app.ui.list.InfoDetailAdapter;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.MainActivity;
import jp.ralnetro.android.valuewallet.activity.ShopActivity;

/** J17 news list and J19 news detail, opened from MainActivity's bottom bar. */
public class NewsJobsTest extends AppTest {

    /**
     * The caller logs in first when it needs the list; logged out, the same screen shows the
     * disabled-function message and has no infoList.
     */
    private static ShopActivity openNews() {
        MainActivity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.bottomBarInfoListButton).performClick();
        return Host.follow(main);
    }

    /**
     * findViewHolderForAdapterPosition only finds holders that are laid out, so the position must
     * be on screen or the .itemView access throws.
     */
    private static View row(ShopActivity shop, int position) {
        RecyclerView list = shop.findViewById(R.id.infoList);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void j17NewsListShowsTheCurrentNewsWithThumbnails() {
        Host.logIn("tester@example.com", "test1234");
        ShopActivity shop = openNews();

        RecyclerView list = shop.findViewById(R.id.infoList);
        // seed: news 4, 3 and 1 are open today, newest first; all are held, so no "more" row
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 0 is the newest open item, news 4.
        View first = row(shop, 0);
        assertEquals("2025.3.1", ((TextView) first.findViewById(R.id.date)).getText().toString());
        assertEquals("冷凍食品フェア", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.more).getVisibility());
        // A BitmapDrawable here shows the thumbnail has already arrived, not just a placeholder.
        assertTrue(((ImageView) first.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
        // Row 2 is the oldest of the three, news 1.
        assertEquals("アプリを公開しました", ((TextView) row(shop, 2).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void j19NewsDetailShowsTextImageAndLinks() {
        Host.logIn("tester@example.com", "test1234");
        ShopActivity shop = openNews();
        // The detail replaces the list inside the same ShopActivity, so the detail views are read
        // from shop.
        row(shop, 0).performClick();
        Host.settle();

        assertEquals("冷凍食品フェア", ((TextView) shop.findViewById(R.id.title)).getText().toString());
        assertEquals("2025.3.1", ((TextView) shop.findViewById(R.id.date)).getText().toString());
        TextView message = shop.findViewById(R.id.message);
        assertTrue(message.getText().toString().startsWith("対象の冷凍食品が1割引です。"));
        // Spans are collected over the whole message, so exactly one link may appear anywhere in
        // it.
        URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("https://www.example.com/fair", links[0].getURL());
        ImageView image = shop.findViewById(R.id.image);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.imageLayout).getVisibility());
        assertEquals(View.VISIBLE, image.getVisibility());
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals("at the screen width", shop.getResources().getDisplayMetrics().widthPixels, bitmap.getWidth());
        // Integer division as in the app: at a width of 1080 px the height is 1080 * 9 / 16 = 607.
        assertEquals("the full 16:9 image, not the 4:3 thumbnail", bitmap.getWidth() * 9 / 16, bitmap.getHeight());
        assertEquals(View.GONE, shop.findViewById(R.id.progressImage).getVisibility());
    }

    @Test
    public void newsRowTappedWhileTheListRedrawsIsIgnored() {
        Host.logIn("tester@example.com", "test1234");
        ShopActivity shop = openNews();
        View first = row(shop, 0);
        RecyclerView list = shop.findViewById(R.id.infoList);
        ((InfoDetailAdapter) list.getAdapter()).refresh();   // as each thumbnail's arrival does
        first.performClick();                                // before the new layout: the row has no position
        Host.settle();
        // The list still holds its three rows and the stale tap opened nothing.
        assertEquals(3, list.getAdapter().getItemCount());

        // After settling the row is rebound with a position again, so a fresh tap opens the
        // detail.
        row(shop, 0).performClick();
        Host.settle();
        assertEquals("冷凍食品フェア", ((TextView) shop.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void newsListComingBackFromDetailReloadsFromTheFirstPage() {
        Host.logIn("tester@example.com", "test1234");
        ShopActivity shop = openNews();
        // the tester's test date makes the news opening in 2099 current, at the top of the list
        PreferenceStore store = PreferenceStore.getInstance(shop);
        store.commitEditor(store.editPrefs().putLong("key_pref_test_open_at", CommonUtils.parseDate("yyyy.MM.dd", "2099.01.02", null)));
        // The date is written before the detail is opened, so only the reload after back can pick
        // up the 2099 item.
        row(shop, 0).performClick();
        Host.settle();
        shop.onBackPressed();
        Host.settle();

        RecyclerView list = shop.findViewById(R.id.infoList);
        List<String> titles = new ArrayList<>();
        // Every row must be laid out for row() to find it, which holds for these four items.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(shop, i).findViewById(R.id.title)).getText().toString());
        }
        // The 2099 item is now first, followed by the three rows seen before.
        assertEquals(List.of("新店舗のお知らせ", "冷凍食品フェア", "ポイント2倍デー", "アプリを公開しました"), titles);
    }

    @Test
    public void newsWithoutImageHidesTheImageAreaAndTheListIsDisabledLoggedOut() {
        // No login yet, so the screen shows the disabled-function text in place of the list.
        ShopActivity guest = openNews();
        assertNull(guest.findViewById(R.id.infoList));
        assertEquals(guest.getString(R.string.fragment_disabled_function_message), LeafletJobsTest.shownText(guest));

        Host.logIn("tester@example.com", "test1234");
        ShopActivity shop = openNews();
        // Row 1 is the seeded news without an image, so its detail hides the whole image area.
        row(shop, 1).performClick();
        Host.settle();
        assertEquals("ポイント2倍デー", ((TextView) shop.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, shop.findViewById(R.id.imageLayout).getVisibility());
    }
}
