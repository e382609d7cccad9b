/*
 * Hosts the shop-related screens in one container. It picks the first fragment from a ScreenType
 * passed under "BUNDLE_KEY_START_SCREEN_TYPE" and hands it every launch-intent extra. The static
 * helpers startShop, startLeafletList and createRefineSearchIntent build intents that set that key
 * and FLAG_ACTIVITY_CLEAR_TOP, and add the extras each screen reads. screenClasses maps each
 * ScreenType to its fragment class. The activity also holds two bitmap caches, which are recycled
 * and emptied in onDestroy.
 */
package jp.ralnetro.android.valuewallet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import jp.co.kobebussan.android.gyomuca.R;

import app.model.Place;
import app.model.GenreRecord;
import app.model.PaymentServiceRecord;

import app.ui.WebViewFragment;
import app.ui.ShopDetailFragment;
import app.ui.ShopFavoriteFragment;
import app.ui.LeafletFragment;
import app.ui.ShopRefineSearchFragment;
import app.ui.InfoListFragment;
import app.ui.InfoDetailFragment;

// 店舗関連の画面を管理するActivity
public final class ShopActivity extends BaseAppCompatActivity implements WebViewFragment.ActionBarHost {

    // fragment class list
    public static final HashMap<ScreenType, Class> screenClasses = new HashMap<ScreenType, Class>() {{
        // Double-brace initialization fills this anonymous HashMap subclass once, when the class
        // loads. onCreate looks up the start screen here, so a ScreenType with no entry gets null
        // from get().
        put(ScreenType.SHOP, ShopDetailFragment.class);
        put(ScreenType.FAVORITE_SHOP_LIST, ShopFavoriteFragment.class);
        put(ScreenType.LEAFLET_LIST, LeafletFragment.class);
        put(ScreenType.REFINE_SEARCH, ShopRefineSearchFragment.class);
        put(ScreenType.INFO_LIST, InfoListFragment.class);
        put(ScreenType.INFO_DETAIL, InfoDetailFragment.class);
    }};

    /**
     * Bitmapキャッシュ
     */
    public final HashMap logoBitmaps = new HashMap();
    /**
     * Both caches are raw maps. onDestroy treats every value as a Bitmap, allows null values and
     * recycles each one.
     */
    public final HashMap thumbnailBitmaps = new HashMap();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        setupToolbar(true, R.drawable.ic_ico_arrow_left);

        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // shown fragment and adding another would stack a duplicate.
        if (savedInstanceState == null) {

            // SHOP is the fallback when the intent, its extras or the key is missing, for example
            // when the activity is launched with no extras.
            ShopActivity.ScreenType startScreen = ShopActivity.ScreenType.SHOP;
            Intent intent = getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.containsKey("BUNDLE_KEY_START_SCREEN_TYPE")) {
                    startScreen = (ShopActivity.ScreenType) bundle.getSerializable("BUNDLE_KEY_START_SCREEN_TYPE");
                }
            }
            // fragment intent
            Intent fragmentIntent = getIntent();
            // The whole extras bundle, including the start-screen key and screen parameters such
            // as KEY_PARAM_SHOP_ENTITY, goes to showFragment with the new fragment, tagged with
            // the fragment class's simple name.
            Bundle extra = fragmentIntent != null ? fragmentIntent.getExtras() : null;
            showFragment(newFragment(screenClasses.get(startScreen)), extra, simpleNameOf(screenClasses.get(startScreen)));
        }
    }

    @Override
    public void onDestroy() {
        // Each non-null bitmap is recycled before its map is cleared, so no bitmap from these
        // caches may be drawn after the activity is destroyed.
        super.onDestroy();
        /*
         * Logoのbitmapを開放
         */
        for (Bitmap bitmap : (Collection<Bitmap>) logoBitmaps.values()) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        logoBitmaps.clear();
        /*
         * Thumbnail のbitmapを開放
         */
        for (Bitmap bitmap : (Collection<Bitmap>) thumbnailBitmaps.values()) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        thumbnailBitmaps.clear();
    }

    @Override
    public int getContainerId() {
        return R.id.container;
    }

    /**
     * 店舗詳細画面起動用
     *
     * @param activity アクティビティ
     * @param shop     店舗データ
     */
    public static void startShop(Activity activity, Place shop) {
        // A null activity makes this a no-op rather than a crash.
        if (activity == null) return;

        Intent shopIntent = new Intent(activity.getApplicationContext(), ShopActivity.class);
        shopIntent.putExtra("BUNDLE_KEY_START_SCREEN_TYPE", ShopActivity.ScreenType.SHOP);
        shopIntent.putExtra("KEY_PARAM_SHOP_ENTITY", shop);
        // This launcher always sends KEY_PARAM_NEEDS_REFRESH as false.
        shopIntent.putExtra("KEY_PARAM_NEEDS_REFRESH", false);
        // CLEAR_TOP clears any activities above an existing ShopActivity in the task, instead of
        // stacking a second copy on top.
        shopIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(shopIntent);
    }

    /**
     * チラシ起動用
     */
    public static void startLeafletList(Activity activity) {
        if (activity == null) return;

        Intent leafletIntent = new Intent(activity.getApplicationContext(), ShopActivity.class);
        leafletIntent.putExtra("BUNDLE_KEY_START_SCREEN_TYPE", ShopActivity.ScreenType.LEAFLET_LIST);
        leafletIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(leafletIntent);
    }

    /**
     * 絞り込み検索画面起動用
     *
     * @param context    コンテキスト
     * @param genreList  ジャンルセレクトボックスリスト
     * @param paymentTypes 支払サービスセレクトボックスリスト
     * @return 起動用Intent
     */
    public static Intent createRefineSearchIntent(Context context, ArrayList<GenreRecord> genreList, ArrayList<PaymentServiceRecord> paymentTypes) {
        // Unlike the start helpers, this only builds the intent, and the caller must start it. A
        // null list is left out, so the screen finds no KEY_PARAM_GENRE_LIST or
        // KEY_PARAM_PAYMENT_LIST key at all rather than a null value.
        Intent shopIntent = new Intent(context, ShopActivity.class);
        shopIntent.putExtra("BUNDLE_KEY_START_SCREEN_TYPE", ShopActivity.ScreenType.REFINE_SEARCH);
        if (genreList != null) {
            shopIntent.putExtra("KEY_PARAM_GENRE_LIST", genreList);
        }
        if (paymentTypes != null) {
            shopIntent.putExtra("KEY_PARAM_PAYMENT_LIST", paymentTypes);
        }
        shopIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return shopIntent;
    }

    /**
     * 表示画面種別
     */
    public enum ScreenType {
        /**
         * Sent as a Serializable extra. Every constant has a fragment class in screenClasses.
         */
        SHOP,
        FAVORITE_SHOP_LIST,
        LEAFLET_LIST,
        REFINE_SEARCH,
        INFO_LIST,
        INFO_DETAIL,
    }
}
