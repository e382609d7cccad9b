/*
 * Lists the shops of one category as multi-choice rows inside ShopSelectParentFragment. The
 * category comes from the arguments. On resume, if no shops are held yet, it starts a SHOP_LIST
 * request whose parameters come from ShopListRequestProvider; onApiResult then copies the result
 * into shops, refills the adapter and switches the empty message. Downloaded thumbnails are
 * decoded into bitmapCache, and each finished download refreshes the rows that use it. shops and
 * shopAdapter outlive the view, while the bitmaps are recycled when the view is destroyed.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import app.download.DownloadCallback;
import app.http.ShopListCondition;
import app.http.HttpRequestManager;
import app.image.ImageDownloader;
import app.model.Place;
import app.ui.list.ShopMultiChoiceAdapter;
import app.util.BitmapUtils;
import jp.co.kobebussan.android.gyomuca.R;

public final class ShopListFragment extends SettingBaseFragment implements
        ShopMultiChoiceAdapter.Host, DownloadCallback {

    /**
     * Created by the first setupAdapter call and attached again to each later view.
     */
    public ShopMultiChoiceAdapter shopAdapter = null;
    /**
     * Keyed by image URL. onDownloaded fills it, and onDestroyContentView recycles and empties it.
     */
    public final HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    public final ImageDownloader loadingHelper = new ImageDownloader();
    public final ArrayList<Place> shops = new ArrayList<>();
    /**
     * -1 means no category was given in the arguments.
     */
    public long shopCategory = -1L;

    /**
     * Stays null unless the direct parent is a ShopSelectParentFragment. In that case onCreateView
     * returns the layout without setting up the list.
     */
    public ShopSelectParentFragment parentFragment = null;

    /**
     * The same instance is reused for every request, and ShopListRequestProvider writes the search
     * type and category into it.
     */
    public final ShopListCondition requestConfig = new ShopListCondition();

    /**
     * Null input gives an empty list. Each ShopChoice is built from shopId, name and thumbUrl, in
     * that order.
     */
    public final ArrayList<ShopMultiChoiceAdapter.ShopChoice> toAdapterItems(ArrayList<Place> shops) {
        ArrayList<ShopMultiChoiceAdapter.ShopChoice> items = new ArrayList<>();
        if (shops != null) {
            for (Place shop : shops) {
                items.add(new ShopMultiChoiceAdapter.ShopChoice(shop.shopId, shop.name, shop.thumbUrl));
            }
        }
        return items;
    }

    /**
     * Returns quietly if any of the three views is missing. With no shops, the list becomes
     * INVISIBLE and the message VISIBLE; otherwise the message becomes GONE.
     */
    public final void updateEmptyView(View view) {
        if (view == null) {
            return;
        }

        View listView = view.findViewById(R.id.shopList);
        if (listView == null) {
            return;
        }

        View emptyView = view.findViewById(R.id.shopNoneMessage);
        if (emptyView == null) {
            return;
        }

        if (shops.isEmpty()) {
            listView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    // FragmentCallバック
    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_setting_member_register_select_shop, container, false);

        Fragment parent = getParentFragment();
        if (parent instanceof ShopSelectParentFragment) {
            parentFragment = (ShopSelectParentFragment) parent;
        }

        if (parentFragment == null) {
            return view;
        }

        BaseBundle args = getArguments();
        if (args != null) {
            // A missing key leaves shopCategory at -1.
            shopCategory = args.getLong("BUNDLE_KEY_SHOP_CATEGORY", -1L);
        }

        if (view != null) {
            RecyclerView listView = view.findViewById(R.id.shopList);

            Activity activity = getActivity();
            listView.setLayoutManager(new LinearLayoutManager(activity));

            Context context = listView.getContext();
            Activity activity2 = getActivity();
            // This second manager is only used to read its orientation (vertical by default), so
            // the divider matches the list's rows.
            LinearLayoutManager manager = new LinearLayoutManager(activity2);
            DividerItemDecoration divider = new DividerItemDecoration(context, manager.getOrientation());
            listView.addItemDecoration(divider);

            // The first view builds the adapter from the shops already held, which are empty at
            // first. Later views reattach the existing adapter with its items unchanged.
            if (shopAdapter == null) {
                ArrayList<ShopMultiChoiceAdapter.ShopChoice> items = toAdapterItems(shops);
                setupAdapter(view, items);
            } else {
                listView.setAdapter(shopAdapter);
            }
        }

        return view;
    }

    @Override
    public final void onContentResume() {
        // An empty list starts a fetch on every resume, so a category with no shops is requested
        // again each time. Otherwise only the empty view is refreshed.
        if (shops.isEmpty()) {
            ArrayList<HttpRequestManager.RequestType> types = new ArrayList<>();
            types.add(HttpRequestManager.RequestType.SHOP_LIST);
            HttpRequestManager requestManager = getRequestManager();
            // dataSource must be set before startRequests so that the request reads the category
            // through the provider.
            requestManager.dataSource = new ShopListRequestProvider(this);
            if (requestManager.startRequests(types)) {
                showProgress();
            }
        } else {
            updateEmptyView(getView());
        }
    }

    //店舗一覧の表示
    public final void setupAdapter(@Nullable View view, ArrayList<ShopMultiChoiceAdapter.ShopChoice> items) {
        // Returns without creating an adapter when there is no view.
        if (view == null) {
            return;
        }

        RecyclerView listView = view.findViewById(R.id.shopList);

        if (shopAdapter == null) {
            shopAdapter = new ShopMultiChoiceAdapter(getContext(), items, this);
        }

        listView.setAdapter(shopAdapter);

        ShopMultiChoiceAdapter adapter = shopAdapter;
        // A null item list is replaced first. The items are then cleared and refilled, and the
        // whole list is redrawn.
        if (adapter.items == null) {
            adapter.items = new ArrayList<>();
        }
        adapter.items.clear();
        adapter.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    //データ処理
    @Override
    public final void onApiResult(int statusCode, HttpRequestManager manager) {

        switch (statusCode) {

            // Status 7: a null shopList leaves shops empty, which brings up the empty message.
            case 7:
                ArrayList<Place> shops0 = manager.shopList;
                shops.clear();
                if (shops0 != null) {
                    shops.addAll(shops0);
                }

                ArrayList<ShopMultiChoiceAdapter.ShopChoice> items = toAdapterItems(shops);
                setupAdapter(getView(), items);
                updateEmptyView(getView());
                break;

            // Status 100 stops the requests and hides progress without showing a message.
            case 100:
                manager.cancelRequests();
                hideProgress();
                break;

            // Status -99 shows the generic error through the manager after cancelling the
            // requests.
            case -99:
                manager.cancelRequests();
                hideProgress();
                String message = getString(R.string.http_error_other);
                showErrorDialog(manager, message, null);
                break;

            default:
                manager.cancelRequests();
                hideProgress();
                showErrorDialog(statusCode);
                break;

        }
    }

    //店舗画像ロード
    @Override
    public final void onAfterDownloaded() {
    }

    //店舗画像キャンセル
    @Override
    public final void onCancel(String url) {
        // Forwards the cancellation of a single URL to the downloader.
        loadingHelper.cancel(url);
    }

    //店舗画像ダウンロード
    @Override
    public final void onDownloaded(final String path, String url, final Bundle extras) {
        // Without extras the target size is unknown, so nothing is decoded.
        if (extras == null) {
            return;
        }

        // Decodes to the view width and height the requester put in the extras. A null result is
        // not cached.
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(path,
                extras.getInt("KEY_IMAGE_DOWNLOAD_PARAM_VIEW_WIDTH"),
                extras.getInt("KEY_IMAGE_DOWNLOAD_PARAM_VIEW_HEIGHT"));
        if (bitmap != null) {
            bitmapCache.put(url, bitmap);
        }
    }

    @Override
    public final void onComplete(int resultCode, String url, Bundle extras) {
        // The URL is removed from the downloader first, whatever the result, even if the view is
        // already gone.
        loadingHelper.remove(url);

        if (getView() == null) {
            return;
        }

        // -1: connection error, 0: downloaded
        switch (resultCode) {

            // A connection error stops every download and shows the connection error message.
            case -1:
                loadingHelper.cancelAll();
                showErrorDialog(R.string.http_error_connect, null);
                break;

            // Refreshes every row whose imageUrl equals the URL, so shops that share one thumbnail
            // all update. TextUtils.equals treats two null values as equal.
            case 0:
                ShopMultiChoiceAdapter adapter = shopAdapter;
                List<ShopMultiChoiceAdapter.ShopChoice> choices = adapter.items;
                if (choices != null && !choices.isEmpty()) {
                    for (int i = 0; i < adapter.items.size(); i++) {
                        if (TextUtils.equals(adapter.items.get(i).imageUrl, url)) {
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
                break;

            // Any other code cancels all downloads without a message.
            default:
                loadingHelper.cancelAll();
                break;
        }
    }

    @Override
    public final void onContentPause() {
        // Pausing stops all downloads that are still running.
        loadingHelper.cancelAll();
    }

    @Override
    public final void onDestroyContentView() {
        // Downloads are cancelled before the bitmaps are recycled, and the map is cleared so no
        // recycled bitmap can be looked up again.
        loadingHelper.cancelAll();

        Collection<Bitmap> bitmaps = bitmapCache.values();
        for (Bitmap bi : bitmaps) {
            if (bi != null) {
                bi.recycle();
            }
        }

        bitmapCache.clear();
    }
}
