/*
 * Shows one level of a shop category tree as a list and lets the user drill down until a leaf
 * opens the shop list. On resume, if no categories are held, it asks the shared request manager
 * for SHOP_CATEGORIES with the id of the category passed in its arguments. The result arrives in
 * onApiResult, is copied into categories, mapped to ShopItem rows and handed to the adapter.
 * Tapping a non-leaf row pushes a new instance of this fragment, with that record as its argument,
 * through the parent fragment. The adapter pulls row images through requestImage and
 * getCachedBitmap; decoded images are kept in bitmapCache by URL and recycled when the view is
 * destroyed.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import app.api.response.ShopCategoryListResponse;
import app.download.DownloadCallback;
import app.http.HttpRequestManager;
import app.image.ImageDownloader;
import app.log.Logger;
import app.model.ShopCategoryRecord;
import app.ui.list.ShopAdapter;
import app.util.BitmapUtils;
import app.util.ImageKeys;
import jp.co.kobebussan.android.gyomuca.R;

/**
 * 店舗カテゴリの選択画面(リスト)
 */
public final class MemberShopCategoryFragment extends SettingBaseFragment implements ShopAdapter.ShopAdapterListener, DownloadCallback
{
    /**
     * Created once by setupList and kept across view recreation, so a rebuilt view reattaches it
     * with its rows instead of building a new one.
     */
    public ShopAdapter adapter = null;
    /**
     * Decoded images keyed by image URL: filled in onDownloaded, read by getCachedBitmap, and
     * recycled then cleared in onDestroyContentView, so a bitmap from here must not be used after
     * the view is gone.
     */
    public final HashMap<String, Bitmap> bitmapCache = new HashMap<>();

    public final ImageDownloader imageDownloader = new ImageDownloader();

    /**
     * Categories of the current level in server order; adapter positions index straight into this
     * list in onItemClicked. Empty means not loaded, which makes onContentResume request again.
     */
    public final ArrayList<ShopCategoryRecord> categories = new ArrayList<>();
    public long shopCategoryId = -1;

    /**
     * Set only when the parent fragment is a ShopSelectParentFragment; onItemClicked navigates
     * through it.
     */
    public ShopSelectParentFragment parentListener = null;

    @Override
    public final View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_setting_member_register_select_shop_category, container, false);

        // 親が ShopSelectParentFragment の場合のみ動作する
        Fragment parent = getParentFragment();
        if (parent instanceof ShopSelectParentFragment) {
            parentListener = (ShopSelectParentFragment) parent;
        }
        // Without that parent the list is never set up and the bare layout is returned.
        if (parentListener == null) {
            return root;
        }

        Bundle args = getArguments();
        if (args != null) {
            ShopCategoryRecord item = (ShopCategoryRecord)args.getSerializable("KEY_PARAM_SHOP_CATEGORY_ITEM");
            if (item != null) {
                // The passed category's timestamp becomes the id sent as targetCategoryId in the request.
                // It stays -1 when no category was passed.
                shopCategoryId = item.id;
            }
        }

        if (root != null) {
            RecyclerView shopCategoryList = root.findViewById(R.id.shopCategoryList);
            shopCategoryList.setLayoutManager(new LinearLayoutManager(getActivity()));
            Context context = shopCategoryList.getContext();
            // A second LinearLayoutManager is built only to read its default vertical orientation
            // for the divider.
            shopCategoryList.addItemDecoration(new DividerItemDecoration(context, new LinearLayoutManager(getActivity()).getOrientation()));

            // On first creation the adapter is built from whatever categories holds, which is
            // empty before the first load; on a later recreation the held adapter is reattached as
            // is.
            if (adapter == null) {
                ArrayList<ShopAdapter.ShopItem> shops = toItems(categories);
                setupList(root, shops);
            }
            else {
                shopCategoryList.setAdapter(adapter);
            }
        }
        return root;
    }

    @Override
    public final void onDestroyContentView() {
        // Pending downloads are cancelled first, then each cached bitmap is recycled and the map
        // emptied.
        imageDownloader.cancelAll();
        // ビットマップの解放
        for (Bitmap bmp : bitmapCache.values()) {
            if (bmp != null) {
                bmp.recycle();
            }
        }
        bitmapCache.clear();
    }

    @Override
    public final void onContentPause() {
        // Downloads stop on pause, but cached bitmaps stay until the view is destroyed.
        imageDownloader.cancelAll();
    }

    @Override
    public final void onApiResult(int resultCode, HttpRequestManager httpRequestManager) {
        switch (resultCode) {
            case 37:
                // The response is read from the fragment's own request manager, not from the
                // httpRequestManager argument.
                ShopCategoryListResponse shopCategories = getRequestManager().shopCategories;
                if (shopCategories == null) {
                    Logger.log("JsonGetUserInfoEntity null");
                    showErrorDialog(-99);
                    break;
                }
                ArrayList<ShopCategoryRecord> items = shopCategories.categories;

                // 取得したカテゴリをリストに設定
                if (items != null) {
                    // A null list leaves the current categories and rows untouched; a non-null
                    // one, even an empty one, replaces them, and an empty result then shows the
                    // no-shop message.
                    categories.clear();
                    categories.addAll(items);

                    ArrayList<ShopAdapter.ShopItem> shops = toItems(categories);
                    setupList(getView(), shops);
                    updateEmptyView(getView());
                }
                break;

            // Code 100 only cancels requests and hides progress, with no dialog.
            case 100:
                httpRequestManager.cancelRequests();
                hideProgress();
                break;
            default:
                httpRequestManager.cancelRequests();
                hideProgress();
                // -99 shows the generic message with the request manager passed along; any other
                // code is mapped by showErrorDialog(int).
                if (resultCode == -99) {
                    showErrorDialog(httpRequestManager, getString(R.string.http_error_other), null);
                }
                else {
                    showErrorDialog(resultCode);
                }
                break;
        }
    }

    @Override
    public final void onContentResume() {
        // Categories are fetched only while the list is empty, so returning to this level from a
        // deeper one shows the held rows without a new request; an empty server result is
        // requested again on every resume.
        if (categories.isEmpty()) {
            ArrayList<HttpRequestManager.RequestType> requestTypeList = new ArrayList<>();
            requestTypeList.add(HttpRequestManager.RequestType.SHOP_CATEGORIES);

            HttpRequestManager httpRequestManager = getRequestManager();
            httpRequestManager.targetCategoryId = shopCategoryId;
            // Progress is shown only when startRequests reports that the request was started.
            if (httpRequestManager.startRequests(requestTypeList)) {
                showProgress();
            }
        }
        else {
            updateEmptyView(getView());
        }
    }

    @Override
    public final void onDownloaded(String cacheKey, String urlKey, Bundle paramSet) {
        // Without the size bundle there is nothing to sample to, so nothing is cached.
        if (paramSet == null) {
            return;
        }
        int width = paramSet.getInt("KEY_IMAGE_DOWNLOAD_PARAM_VIEW_WIDTH");

        // The file at cacheKey is decoded, sampled to the view size sent by requestImage, and
        // stored under urlKey, the key that getCachedBitmap looks up; a failed decode caches
        // nothing.
        Bitmap bmp = BitmapUtils.decodeSampledBitmap(cacheKey, width, paramSet.getInt("KEY_IMAGE_DOWNLOAD_PARAM_VIEW_HEIGHT"));
        if (bmp != null) {
            bitmapCache.put(urlKey, bmp);
        }
    }

    @Override
    public final void onAfterDownloaded() {
    }

    @Override
    public final void onComplete(int errorCode, String urlKey, Bundle paramSet) {
        // The finished entry is removed before the view check, so it is dropped even when the view
        // is already gone.
        imageDownloader.remove(urlKey);

        View loaderCaller = getView();
        if (loaderCaller == null) {
            return;
        }
        switch (errorCode)
        {
            case -1:
                // 接続エラー
                imageDownloader.cancelAll();
                showMessageDialog(R.string.http_error_connect, null);
                break;
            case 0:
                // On code 0 (downloaded), the rows using that image URL are redrawn with it.
                this.adapter.refreshByImageUrl(urlKey);
                break;
            default:
                // Any other error code cancels all downloads without a message.
                imageDownloader.cancelAll();
                break;
        }
    }

    @Override
    public final void onCancel(String urlKey) {
        imageDownloader.cancel(urlKey);
    }

    @Override
    public final boolean requestImage(String urlString, int width, int height) {
        // The view size travels in the bundle so that onDownloaded can sample the decoded bitmap
        // to it.
        Bundle paramSet = new Bundle();
        paramSet.putInt("KEY_IMAGE_DOWNLOAD_PARAM_VIEW_WIDTH", width);
        paramSet.putInt("KEY_IMAGE_DOWNLOAD_PARAM_VIEW_HEIGHT", height);
        String saveTo = ImageKeys.getContentsDirectory(this.requireContext(), 7);
        // Returns what the downloader reports for starting the download; the result comes back
        // later through this class's DownloadCallback methods.
        return imageDownloader.download(this.requireContext(), urlString, saveTo, paramSet, this);
    }

    @Override
    public final Bitmap getCachedBitmap(int position, String imageUrl) {
        // Null until the image for that URL has been downloaded and decoded; the position is not
        // used.
        return bitmapCache.get(imageUrl);
    }

    @Override
    public final void onItemClicked(int position) {
        // The position indexes categories directly, which holds because setupList builds the rows
        // from categories in the same order.
        ShopCategoryRecord item = this.categories.get(position);
        if (item == null) {
            Logger.log("entity null");
            return;
        }

        boolean isLeaf = item.isEnd;

        Bundle paramSet = new Bundle();

        Fragment fragment;
        // isEnd marks a leaf. A non-leaf opens another level of this screen, whose request uses
        // the record's id; a leaf opens the shop list with the id under BUNDLE_KEY_SHOP_CATEGORY.
        if (!isLeaf) {
            // 選択したカテゴリを渡して、同じカテゴリ選択画面へ
            paramSet.putSerializable("KEY_PARAM_SHOP_CATEGORY_ITEM", item);
            fragment = new MemberShopCategoryFragment();
            fragment.setTargetFragment(this, 0);
            fragment.setArguments(paramSet);
            parentListener.showShopFragment(fragment);
        } else {
            // 店舗一覧へ
            paramSet.putLong("BUNDLE_KEY_SHOP_CATEGORY", item.id);
            fragment = new ShopListFragment();
            fragment.setTargetFragment(this, 0);
            fragment.setArguments(paramSet);
            parentListener.showShopFragment(fragment);
        }
    }

    // カテゴリがあればリストを、なければメッセージを表示
    public final void updateEmptyView(View root) {
        // Each view lookup returns early when missing, so a call before the view exists does
        // nothing.
        if (root == null) { return; }
        View listView = root.findViewById(R.id.shopCategoryList);
        if (listView == null) { return; }
        View messageView = root.findViewById(R.id.shopNoneMessage);
        if (messageView == null) { return; }

        int listViewVisibility = View.VISIBLE;
        int messageViewVisibility = View.GONE;
        if (categories.isEmpty()) {
            // INVISIBLE keeps the list's layout space while the message shows.
            listViewVisibility = View.INVISIBLE;
            messageViewVisibility = View.VISIBLE;
        }

        listView.setVisibility(listViewVisibility);
        messageView.setVisibility(messageViewVisibility);
    }

    // ShopCategoryRecord → ShopItem
    public final ArrayList<ShopAdapter.ShopItem> toItems(ArrayList<ShopCategoryRecord> categories) {
        // A null input gives an empty list, not null.
        ArrayList<ShopAdapter.ShopItem> out = new ArrayList<>();

        if (categories == null) {
            return out;
        }

        for (ShopCategoryRecord category : categories) {
            // Each row gets the category's displayName and the same fixed image key string; no
            // per-category image URL is used.
            ShopAdapter.ShopItem item = new ShopAdapter.ShopItem(category.displayName, "KEY_SHOP_CATEGORY_IMAGE_NONE_URL");
            out.add(item);
        }
        return out;
    }

    // 選択メニュー設定
    public final void setupList(View root, ArrayList<ShopAdapter.ShopItem> shops) {
        if (root == null) { return; }
        RecyclerView shopCategoryList = root.findViewById(R.id.shopCategoryList);

        // The adapter is created only once; later calls reuse it and replace its rows.
        if (adapter == null) {
            Context context = getContext();
            adapter = new ShopAdapter(context, shops, this);
        }

        // Setting the adapter again covers a view that was rebuilt after the adapter was created.
        shopCategoryList.setAdapter(adapter);
        adapter.replaceShops(shops);
    }
}
