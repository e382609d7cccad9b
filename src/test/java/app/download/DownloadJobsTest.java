/*
 * Checks, through MainActivity launches, that images land under ImageKeys content directories and
 * that a launch deletes cached files of some types once the stored clean-up time is more than a
 * day old. The two helpers set the state before Host.launch: one writes a small file into a type's
 * directory, the other back-dates the "key_pref_file_clean_time" preference. After the launch, the
 * tests inspect the file system and that preference.
 */
package app.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.AppTest;
import app.Host;
import app.garlevik.PreferenceStore;
import app.util.ImageKeys;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.MainActivity;

/** J55: images downloaded into the app's cache, and the cache clean-up the Home screen runs. */
public class DownloadJobsTest extends AppTest {

    /**
     * Creates the type's directory when it is missing and writes a three-byte file into it. The
     * assertion fails the test if the directory neither exists nor can be made, so the later
     * exists() checks always concern a real file.
     */
    private static File cached(int type, String name) throws IOException {
        File directory = new File(ImageKeys.getContentsDirectory(RuntimeEnvironment.getApplication(), type));
        assertTrue(directory.isDirectory() || directory.mkdirs());
        File file = new File(directory, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3});
        }
        return file;
    }

    /**
     * Stores a clean-up time millisAgo before now. For example, 25 hours gives now minus
     * 90,000,000 ms. The launched screen compares the current time against this stored value.
     */
    private static void setLastCleanup(long millisAgo) {
        PreferenceStore store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        store.commitEditor(store.editPrefs().putLong("key_pref_file_clean_time", System.currentTimeMillis() - millisAgo));
    }

    @Test
    public void j55NewsThumbnailsAreDownloadedIntoTheCacheAndShown() {
        Host.logIn("tester@example.com", "test1234");
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Host.launch(new Intent(app, MainActivity.class));

        // list() returns null when the path is not a readable directory, so the null check comes
        // before the length check.
        String[] saved = new File(ImageKeys.getContentsDirectory(app, 4)).list();
        assertNotNull(saved);
        assertTrue(saved.length > 0);
        RecyclerView news = main.findViewById(R.id.infoList);
        assertTrue(news.getChildCount() > 0);
        // Only the first laid-out row is checked. Its image view must carry a BitmapDrawable.
        ImageView thumbnail = news.getChildAt(0).findViewById(R.id.image);
        assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void j55CacheCleanupAfterADayClearsNewsAndLeafletImages() throws IOException {
        File news = cached(3, "news.png");
        File leaflet = cached(17, "leaflet.png");
        File shop = cached(6, "shop.png");
        // 25 hours is past one day, so this launch must clean. The type-3 and type-17 files go,
        // while the type-6 file stays.
        setLastCleanup(TimeUnit.HOURS.toMillis(25));

        Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));

        assertFalse(news.exists());
        assertFalse(leaflet.exists());
        assertTrue("other images stay", shop.exists());
        // The stored time must be reset to within a minute of now. A launch shortly after then
        // falls inside the day and skips clean-up.
        long cleaned = PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).getPrefs()
                .getLong("key_pref_file_clean_time", 0);
        assertTrue(System.currentTimeMillis() - cleaned < TimeUnit.MINUTES.toMillis(1));
    }

    @Test
    public void j55CacheCleanupWithinADayKeepsTheFiles() throws IOException {
        File news = cached(3, "news.png");
        // 23 hours is under a day, so the file written above must survive the launch.
        setLastCleanup(TimeUnit.HOURS.toMillis(23));

        Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));

        assertTrue(news.exists());
    }
}
