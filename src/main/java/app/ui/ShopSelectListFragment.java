/*
 * Shows a list of shops plus a section of per-shop category news, both fed by SHOP_LIST and
 * SHOP_CATEGORY_NEWS requests on the shared request manager. Resume goes through refreshScreen to
 * requestShopList, which builds its parameters from refineSearchParam via a ParamProvider.
 * Refine-search results that arrive in onActivityResult update that condition and request again.
 * onApiResult turns the shop response into shopItems for the RecyclerView adapter, and links news
 * records to places before rebuilding the news rows. needsReload is set on pause and resume and
 * cleared when shop data arrives; it gates both the request and the first list build.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.api.response.CategoryNewsResponse;
import app.download.DownloadCallback;
import app.http.ShopListCondition;
import app.http.HttpRequestManager;
import app.http.ParamProvider;
import app.image.ImageDownloader;
import app.model.Place;
import app.model.CategoryNewsRecord;
import app.ui.list.ShopAdapter;
import app.util.BitmapUtils;
import app.util.ImageKeys;
import app.util.ViewUtils;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.ShopActivity;
import listitem.ShopListItem;

public final class ShopSelectListFragment extends MainBaseFragment implements ShopAdapter.ShopAdapterListener, DownloadCallback, View.OnClickListener {
    /**
     * Null until the first shop response. It is set back to null when a response has no shop list,
     * which updateShopList shows as the none message.
     */
    public ArrayList<ShopListItem> shopItems;
    /**
     * Created on the first non-empty list and reused afterwards; later lists reach it through
     * replaceShops.
     */
    public ShopAdapter shopAdapter = null;
    /**
     * Decoded thumbnails keyed by image URL. onDownloaded fills it and getCachedBitmap reads it;
     * onDestroyContentView recycles and empties it.
     */
    public final HashMap bitmapCache = new HashMap();
    public final ImageDownloader imageDownloader = new ImageDownloader();
    /**
     * Starts false, so onCreateView builds the list from any held items. requestShopList sends
     * nothing unless this flag or refine is true.
     */
    public boolean needsReload = false;
    /**
     * The single condition object that every request reads through the ParamProvider;
     * applyRefineSearch and onCreateView change it in place.
     */
    public final ShopListCondition refineSearchParam = new ShopListCondition();
    /**
     * Last category news response, kept so updateAreaMessages can rebuild the rows when the view
     * is recreated.
     */
    public CategoryNewsResponse areaMessageResponse = null;
    public ShopSelectListFragment.ShopMode mode;

    public ShopSelectListFragment() {
        this.shopItems = null;
        this.mode = ShopSelectListFragment.ShopMode.SHOP_LIST;
    }

    /**
     * Maps each held item's place to its name and thumbnail URL in shopItems order, so adapter
     * positions index shopItems in onItemClicked. A null shopItems gives an empty list.
     */
    public final ArrayList<ShopAdapter.ShopItem> createShopItemList() {
        ArrayList<ShopAdapter.ShopItem> shopList = new ArrayList<>();
        if (this.shopItems != null) {
            Iterator<ShopListItem> iterator = this.shopItems.iterator();

            while (iterator.hasNext()) {
                ShopListItem item = iterator.next();
                Place place = item.place;
                shopList.add(new ShopAdapter.ShopItem(place.name, place.thumbUrl));
            }
        }

        return shopList;
    }

    /**
     * A null view does nothing. With reloadItems false an existing adapter keeps its current rows
     * and is only re-attached, as in onCreateView and the error path.
     */
    public final void updateShopList(View view, boolean reloadItems) {
        if (view != null) {
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.shopList);
            View noneMessage = view.findViewById(R.id.shopNoneMessage);
            if (this.shopItems != null && !this.shopItems.isEmpty()) {
                if (this.shopAdapter == null) {
                    this.shopAdapter = new ShopAdapter(this.requireContext(), this.createShopItemList(), this);
                    recyclerView.setAdapter(this.shopAdapter);
                } else {
                    recyclerView.setAdapter(this.shopAdapter);
                    if (reloadItems) {
                        this.shopAdapter.replaceShops(this.createShopItemList());
                    }
                }

                this.setViewVisibility(noneMessage, View.GONE);
                this.setViewVisibility(recyclerView, View.VISIBLE);
            } else {
                this.setViewVisibility(noneMessage, View.VISIBLE);
                this.setViewVisibility(recyclerView, View.GONE);
            }

        }
    }

    /**
     * Both request types are sent either when refine is true or when needsReload is set; otherwise
     * nothing is sent. A null categoryId reaches targetCategoryId as -1, the same default onCreateView
     * uses.
     */
    public final void requestShopList(boolean refine) {
        HttpRequestManager.RequestType shopListType = HttpRequestManager.RequestType.SHOP_LIST;
        HttpRequestManager.RequestType categoryNewsType = HttpRequestManager.RequestType.SHOP_CATEGORY_NEWS;
        ArrayList<HttpRequestManager.RequestType> types = new ArrayList<HttpRequestManager.RequestType>();
        HttpRequestManager manager = this.getRequestManager();
        Long categoryId = this.refineSearchParam.categoryId;
        manager.targetCategoryId = categoryId == null ? -1L : categoryId;

        if (refine) {
            types.add(shopListType);
            types.add(categoryNewsType);
        } else if (this.needsReload) {
            types.add(shopListType);
            types.add(categoryNewsType);
        }

        if (types.isEmpty()) return;
        // A request already in flight wins: this call is dropped, not queued, so a refine issued
        // mid-load is not sent.
        if (manager.hasPendingRequests()) {
            return;
        }
        // searchType is written when the manager reads the parameters, not now: 4 for refine and 1
        // otherwise. This overrides the 4 that applyRefineSearch set.
        manager.dataSource = new ParamProvider() {
            @Override
            public final ShopListCondition getParams() {
                if (refine) {
                    ShopSelectListFragment.this.refineSearchParam.searchType = 4;
                } else {
                    ShopSelectListFragment.this.refineSearchParam.searchType = 1;
                }

                return ShopSelectListFragment.this.refineSearchParam;
            }
        };
        // Progress appears only if the start succeeds. Within onApiResult it is hidden only for
        // code 100 or an error code, not for codes 7 or 44.
        if (manager.startRequests(types)) {
            this.showProgress();
        }
    }

    /**
     * Copies only keyword, genreIds and paymentIds, and forces searchType to 4. categoryId is left as
     * it was. A null param changes nothing.
     */
    public final void applyRefineSearch(ShopListCondition param) {
        if (param == null) {
            return;
        }
        refineSearchParam.searchType = 4;
        refineSearchParam.keyword = param.keyword;
        refineSearchParam.genreIds = param.genreIds;
        refineSearchParam.paymentIds = param.paymentIds;

    }

    /**
     * Rebuilds the rows from scratch on each call. Only records whose place was linked in
     * onApiResult get a row. The whole section is hidden when no rows result.
     */
    public final void updateAreaMessages(View view) {
        if (view == null) {
            return;
        }
        LinearLayout messageList = (LinearLayout) view.findViewById(R.id.areaMessageList);
        messageList.removeAllViews();
        if (this.areaMessageResponse != null) {
            ArrayList<CategoryNewsRecord> recordList = this.areaMessageResponse.shopSummaries;
            if (recordList != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Row padding is 15dp horizontally and 4dp vertically, converted to pixels for the
                // current density.
                int horizontalPadding = ViewUtils.dpToPx(this.requireContext(), 15);
                int verticalPadding = ViewUtils.dpToPx(this.requireContext(), 4);
                Iterator<CategoryNewsRecord> iterator = recordList.iterator();

                while (iterator.hasNext()) {
                    final CategoryNewsRecord record = iterator.next();
                    if (record.place != null) {
                        TextView textView = new TextView(this.getActivity());
                        textView.setText(record.title);
                        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
                        textView.setTextColor(ViewUtils.getTextPrimaryColor(this.requireContext()));
                        // The place rides as the view tag so the click listener can open that
                        // shop; a null tag is ignored.
                        textView.setTag(record.place);
                        messageList.addView(textView, params);
                        this.setClickListener(textView, new View.OnClickListener() {
                            @Override
                            public final void onClick(View clicked) {
                                Place shop = (Place) clicked.getTag();
                                if (shop == null) {
                                    return;
                                }
                                ShopActivity.startShop(ShopSelectListFragment.this.getActivity(), shop);
                            }
                        });
                    }
                }
            }
        }

        View messageLayout = view.findViewById(R.id.areaMessageLayout);
        if (messageList.getChildCount() == 0) {
            this.setViewVisibility(messageLayout, View.GONE);
        } else {
            this.setViewVisibility(messageLayout, View.VISIBLE);
        }
    }

    @Override
    public final void onContentResume() {
        // Marking data stale before refreshing makes even non-refine mode send both requests.
        this.needsReload = true;
        this.refreshScreen();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 matches the refine-search launch in onClick.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            Fragment parent = this.getParentFragment();
            // Hosts other than the container skip the mode check, so they always handle an OK
            // result for code 2.
            if (parent instanceof ShopListContainerFragment) {
                Fragment child = ((ShopListContainerFragment) parent).getParentFragment();
                // Only the list mode of the shop select screen handles the refine result here
                if (!(child instanceof ShopSelectFragment)
                        || ((ShopSelectFragment) child).viewMode == ShopSelectFragment.ViewMode.MAP) {
                    return;
                }
            }

            // A result without the param extra changes nothing and sends no request.
            ShopListCondition param = (ShopListCondition) data.getSerializableExtra("KEY_REFINE_SEARCH_PARAM");
            if (param != null) {
                this.applyRefineSearch(param);
                this.requestShopList(true);
            }
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_select_list, container, false);

        setNavigationVisible(true);
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            // A missing category argument stores -1.
            refineSearchParam.categoryId = arguments.getLong("BUNDLE_KEY_SHOP_CATEGORY", -1L);
            // Arguments may carry an initial refine condition; a null one is ignored.
            applyRefineSearch((ShopListCondition) arguments.getSerializable("KEY_REFINE_SEARCH_PARAM"));
            // A missing mode argument replaces the SHOP_LIST default with null; refreshScreen
            // then treats it as non-refine.
            mode = (ShopMode) arguments.getSerializable("BUNDLE_KEY_MODE");
        }

        if (view != null) {
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.shopList);
            recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
            recyclerView.addItemDecoration(ViewUtils.createListDivider(this.requireContext()));
            this.setClickListener(view.findViewById(R.id.refineSearchButton), this);
        }

        // Skipped once needsReload is set. For example, a view recreated after a pause waits for
        // fresh data instead of showing held items.
        if (!needsReload) {
            updateShopList(view, false);
        }

        // The news section is always rebuilt from the held response, even when the list build is
        // skipped.
        this.updateAreaMessages(view);
        return view;
    }

    @Override
    public final void onComplete(int resultCode, String imageUrl, Bundle params) {
        this.imageDownloader.remove(imageUrl);
        if (this.getView() != null) {
            switch (resultCode) {
                case 0:
                    this.shopAdapter.refreshByImageUrl(imageUrl);
                    break;
                case -1:
                    this.imageDownloader.cancelAll();
                    this.showErrorDialog(R.string.http_error_connect, null);
                    break;
                default:
                    this.imageDownloader.cancelAll();
            }

        }
    }

    @Override
    public final void onDestroyContentView() {
        // Cancels downloads and hides progress, then recycles each cached bitmap and empties the
        // cache, so getCachedBitmap returns null afterwards.
        this.imageDownloader.cancelAll();
        this.hideProgress();
        Iterator iterator = this.bitmapCache.values().iterator();

        while (iterator.hasNext()) {
            Bitmap bitmap = (Bitmap) iterator.next();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        this.bitmapCache.clear();
    }

    @Override
    public final void onItemClicked(int position) {
        // Null item lists, out-of-range positions and null places are ignored.
        if (this.shopItems == null) {
            return;
        }
        if (position >= this.shopItems.size()) {
            return;
        }
        ShopListItem item = this.shopItems.get(position);
        Place place = item.place;
        if (place == null) {
            return;
        }
        ShopActivity.startShop(this.getActivity(), place);
    }

    @Override
    public final void onApiResult(int responseCode, HttpRequestManager manager) {
        switch (responseCode) {
            // Each place becomes a ShopListItem; a null list leaves shopItems null. Clearing
            // needsReload means later non-refine refreshes send nothing until the next pause or
            // resume.
            case 7:
                ArrayList<Place> shopList = manager.shopList;
                ArrayList<ShopListItem> items = null;
                if (shopList != null) {
                    items = new ArrayList<>();
                    Iterator<Place> shopIterator = shopList.iterator();

                    while (shopIterator.hasNext()) {
                        Place place = shopIterator.next();
                        items.add(new ShopListItem(this.requireContext(), place));
                    }
                }

                this.shopItems = items;
                this.needsReload = false;
                // Passing true pushes the new rows into an existing adapter.
                this.updateShopList(this.getView(), true);
                break;
            case 44:
                CategoryNewsResponse summaryResponse = manager.shopCategoryNews;
                // Stored even when null, which empties and hides the news section on the next
                // rebuild.
                this.areaMessageResponse = summaryResponse;
                // Each summary record is linked to the first place whose shopId equals the
                // record's shopId. A record with no match keeps its previous place, so it stays
                // hidden if none was set. The cost is records × places comparisons.
                ArrayList<Place> places = manager.shopList;
                if (places != null) {
                    if (summaryResponse != null) {
                        ArrayList<CategoryNewsRecord> summaries = summaryResponse.shopSummaries;
                        if (summaries != null) {
                            Iterator<CategoryNewsRecord> recordIterator = summaries.iterator();

                            while (recordIterator.hasNext()) {
                                CategoryNewsRecord record = recordIterator.next();
                                long time = record.shopId;
                                Iterator<Place> placeIterator = places.iterator();

                                Place place;
                                // Walks places until one matches; running out leaves place null.
                                // For example, a record with shopId 5 checked against places with
                                // shopIds 3 and 5 stops at the second.
                                do {
                                    if (!placeIterator.hasNext()) {
                                        place = null;
                                        break;
                                    }

                                    place = placeIterator.next();
                                } while (time != place.shopId);

                                if (place != null) {
                                    record.place = place;
                                }
                            }
                        }
                    }
                }

                this.updateAreaMessages(this.getView());
                break;
            // Cancels outstanding requests and hides progress without showing an error dialog.
            case 100:
                manager.cancelRequests();
                this.hideProgress();
                break;
            // Any other code cancels requests, hides progress, shows that code's error and redraws
            // the list from held items without replacing the adapter's rows.
            default:
                manager.cancelRequests();
                this.hideProgress();
                this.showErrorDialog(responseCode);
                this.updateShopList(this.getView(), false);
        }

    }

    @Override
    public final void onDownloaded(String filePath, String imageUrl, Bundle params) {
        // Without the size bundle nothing is decoded. The file is decoded at the requested view
        // size. A failed decode leaves no cache entry, so getCachedBitmap keeps returning null for
        // that URL.
        if (params == null) {
            return;
        }
        int viewWidth = params.getInt("KEY_IMAGE_DOWNLOAD_PARAM_VIEW_WIDTH");
        int viewHeight = params.getInt("KEY_IMAGE_DOWNLOAD_PARAM_VIEW_HEIGHT");
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(filePath, viewWidth, viewHeight);
        if (bitmap != null) {
            this.bitmapCache.put(imageUrl, bitmap);
        }

    }

    @Override
    public final boolean requestImage(String imageUrl, int viewWidth, int viewHeight) {
        // The view size travels in the download params so onDownloaded can decode at that size;
        // the target directory is the one ImageKeys.getContentsDirectory returns for 7.
        Bundle params = new Bundle();
        params.putInt("KEY_IMAGE_DOWNLOAD_PARAM_VIEW_WIDTH", viewWidth);
        params.putInt("KEY_IMAGE_DOWNLOAD_PARAM_VIEW_HEIGHT", viewHeight);
        String downloadKey = ImageKeys.getContentsDirectory(this.requireContext(), 7);
        return this.imageDownloader.download(this.requireContext(), imageUrl, downloadKey, params, this);
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.refineSearchButton) {
            Intent intent = ShopActivity.createRefineSearchIntent(this.getContext(), this.getGenreList(), this.getPaymentTypeList());
            // Request code 2 is matched in onActivityResult; the current genre and payment lists
            // are passed to the refine screen.
            this.startActivityForResult(intent, 2);
        }
    }

    @Override
    public final void onAfterDownloaded() {

    }

    @Override
    public final void onCancel(String imageUrl) {
        this.imageDownloader.cancel(imageUrl);
    }

    @Override
    public final void onContentPause() {
        // Marks data stale so the next resume or onCreateView requests again rather than reusing
        // held items.
        this.needsReload = true;
    }

    @Override
    public final Bitmap getCachedBitmap(int position, String imageUrl) {
        // position is unused; the lookup is by URL alone and returns null until onDownloaded
        // caches that URL.
        return (Bitmap) this.bitmapCache.get(imageUrl);
    }

    @Override
    public final void refreshScreen() {
        // REFINE_SEARCH sends both requests regardless of needsReload, with searchType 4; any
        // other mode depends on needsReload.
        this.requestShopList(mode == ShopMode.REFINE_SEARCH);
    }

    @Override
    public final void releaseScreen() {
        // Only hides progress; it does not cancel requests or downloads.
        this.hideProgress();
    }

    /**
     * REFINE_SEARCH makes refreshScreen request in refine mode; SHOP_LIST is the constructor
     * default.
     */
    public enum ShopMode {
        SHOP_LIST,
        REFINE_SEARCH,
    }
}
