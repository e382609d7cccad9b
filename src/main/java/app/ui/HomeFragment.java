/*
 * Drives a home screen made of a balance panel, a banner pager and menu buttons. onResume requests
 * whatever is missing through the request manager, which is the balance when logged in without
 * session info and the banner data when none is held, and it starts a CacheCleanupTask once.
 * onApiResult stores each result and redraws the panel or the pager. Banner bitmaps live in
 * bannerItems, which the pager adapter shares, and are recycled when new banner data arrives and
 * when the view is destroyed. The static slideHandler advances the pager every five seconds until
 * stopAutoSlide removes its pending message, as a touch, a banner tap or onPause does.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import app.api.response.AppBannerListResponse;
import app.api.response.BalanceResponse;
import app.download.BannerCallback;
import app.download.CacheCleanupTask;
import app.http.HttpRequestManager;
import app.model.BannerItem;
import app.model.AppBannerRecord;
import app.log.Logger;
import app.util.CommonUtils;
import app.util.BitmapUtils;
import app.util.ImageKeys;
import app.util.ViewUtils;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.LoginActivity;
import jp.ralnetro.android.valuewallet.activity.MainActivity;
import jp.ralnetro.android.valuewallet.activity.ShopActivity;
import jp.ralnetro.android.valuewallet.view.PagerIndicatorView;

public final class HomeFragment extends MainBaseFragment implements View.OnClickListener, BannerCallback, ViewPager.OnPageChangeListener, View.OnTouchListener {
    /**
     * Static, so every instance shares it; each slide message carries in obj the ViewPager it
     * should move.
     */
    public static final SlideHandler slideHandler = new SlideHandler();
    public CacheCleanupTask cleanupTask = null;
    /**
     * Set once in onResume when the cleanup task starts; while it is false, onCreateView hides the
     * layout until a request result makes it visible.
     */
    public boolean homeDataRequested = false;
    public boolean infoFragmentAdded = false;
    public ViewPager viewPager = null;
    /**
     * Banner data from the last banner result; while it is null, requestMissingData asks for it
     * again.
     */
    public AppBannerListResponse homeData = null;
    /**
     * Index of the last selected page, used by onPageSelected to animate the indicator only when
     * the page really changes.
     */
    public int currentPage = 0;
    /**
     * Passed by reference to each BannerPagerAdapter, so clearing or refilling it changes what the
     * pager shows.
     */
    public final ArrayList<BannerItem> bannerItems = new ArrayList<>();
    /**
     * Scaled fallback banner, kept across setupBanner calls so the drawable is decoded once until
     * recycleBitmaps frees it.
     */
    public Bitmap defaultBitmap = null;
    public LinearLayout menuLeafletLayout = null;
    public LinearLayout newsNoneLayout = null;
    public RelativeLayout infoListContainer = null;
    /**
     * Saved in onPause and restored in onResume.
     */
    public int scrollPosition = 0; // スクロール座標を格納

    /**
     * 保持しているBitmapを全てrecycleする。
     */
    public final void recycleBitmaps() {
        // Null items and items without a bitmap are skipped, and each recycled bitmap is also
        // cleared on its item; clearing the list afterwards makes the next setupBanner call
        // rebuild the items from the image files.
        for (BannerItem item : bannerItems) {
            if (item == null) {
                continue;
            }
            Bitmap bitmap = item.bitmap;
            if (bitmap == null) {
                continue;
            }
            bitmap.recycle();
            item.bitmap = null;
        }
        bannerItems.clear();

        // The default bitmap is recycled as well, so the next fallback decodes it again.
        if (defaultBitmap != null) {
            defaultBitmap.recycle();
            defaultBitmap = null;
        }
    }

    /**
     * Returns true only when at least one request was started; false means either nothing was
     * missing or startRequests refused, and in the second case the progress just shown is hidden
     * again.
     */
    public final boolean requestMissingData(boolean loggedIn) {
        // APIリクエスト
        ArrayList<HttpRequestManager.RequestType> requests = new ArrayList<>();
        HttpRequestManager httpRequests = getRequestManager();

        // The balance is requested only for a logged-in user with no session info yet, and banner
        // data whenever none is held, so a visit after both have succeeded sends nothing.
        if (loggedIn && getSessionInfo() == null) {
            requests.add(HttpRequestManager.RequestType.CARD_BALANCE);
        }
        if (this.homeData == null) {
            requests.add(HttpRequestManager.RequestType.HOME_IMAGE);
        }

        if (!requests.isEmpty()) {
            showProgress();
            if (httpRequests.startRequests(requests)) {
                return true;
            }
            hideProgress();
        }
        return false;
    }

    public final void updateBalance(View rootView) {
        if (rootView == null) {
            return;
        }

        // These defaults leave both totals at 0 and hidden when no balance is held.
        int balanceTotal = 0, pointTotal = 0, visibility = View.INVISIBLE;

        View balanceLayout = rootView.findViewById(R.id.balanceLayout);
        View balanceBorder = rootView.findViewById(R.id.balanceBorder);
        // A logged-out user sees neither the panel nor its border.
        if (!isLoggedIn()) {
            balanceLayout.setVisibility(View.GONE);
            balanceBorder.setVisibility(View.GONE);
            return;
        }
        balanceLayout.setVisibility(View.VISIBLE);
        balanceBorder.setVisibility(View.VISIBLE);

        BalanceResponse balance = getSessionInfo();

        if (balance != null) {
            visibility = View.VISIBLE;
            int resultCode = balance.resultCode;
            // Totals are taken only for result code 200 or 504; any other code still makes the
            // texts visible but shows 0, so a balance with code 500 displays 0 currency and 0
            // points.
            if (resultCode == HttpURLConnection.HTTP_OK || resultCode == 504) {
                balanceTotal = balance.balanceTotal;
                pointTotal = balance.balancePoint;
            }
        }

        TextView balanceText = rootView.findViewById(R.id.balanceTotal);
        balanceText.setText(CommonUtils.formatTotal(balanceTotal, getString(R.string.label_unit_currency)));

        setViewVisibility(balanceText, visibility);

        TextView pointText = rootView.findViewById(R.id.pointTotal);
        pointText.setText(CommonUtils.formatTotal(pointTotal, getString(R.string.label_unit_point)));

        setViewVisibility(pointText, visibility);
    }

    public final void setupBanner(View rootView, boolean forceLoad) {
        if (rootView == null) {
            return;
        }

        // Banners come from homeData; when it holds none, the pager falls back to a single default
        // image.
        ArrayList<AppBannerRecord> appBanners = this.homeData != null ? this.homeData.appBanners : null;

        if (appBanners != null && !appBanners.isEmpty()) {
            // Existing items are reused unless forceLoad is set or the list is empty, as it is
            // after recycleBitmaps; onApiResult recycles before forcing, so replaced bitmaps are
            // freed.
            if (forceLoad || this.bannerItems.isEmpty()) {
                this.bannerItems.clear();

                String imageKey;
                for (AppBannerRecord item : appBanners) {
                    imageKey = item.subtitle;
                    // Records whose image file, keyed by subtitle, does not exist are skipped, so
                    // the pager can hold fewer pages than there are records.
                    if (!ImageKeys.fileExists(imageKey)) {
                        continue;
                    }

                    Context ctx = requireContext();
                    Bitmap bitmap = BitmapUtils.decodeScaledBitmapFromFile(ctx, imageKey);

                    this.bannerItems.add(new BannerItem(ctx, bitmap, item.note));
                }
            }
        } else {
            this.bannerItems.clear();
            if (this.defaultBitmap == null) {
                Context context = requireContext();
                Bitmap bitmap = null;
                try {
                    // The drawable is scaled to the real screen width; any failure is logged and
                    // leaves defaultBitmap null, so the next call tries again.
                    Point size = ViewUtils.getRealScreenSize(context);
                    bitmap = BitmapUtils.scaleBitmapToWidth(
                            BitmapFactory.decodeResource(
                                    context.getResources(), R.drawable.img_home_main), size.x);
                } catch (Exception e) {
                    Logger.error("" + e);
                }
                this.defaultBitmap = bitmap;
            }
            this.bannerItems.add(new BannerItem(requireContext(), this.defaultBitmap, null));
        }

        // The pager takes the height of its tallest bitmap: heights 300 and 420 give 420, and if
        // no bitmap decoded the height stays 0.
        int height = 0;
        for (BannerItem item : this.bannerItems) {
            // An image that failed to decode adds no height.
            if (item.bitmap == null) {
                continue;
            }
            int h = item.bitmap.getHeight();
            if (h > height) {
                height = h;
            }
        }

        this.viewPager = rootView.findViewById(R.id.viewPager);

        // A new adapter is built on every call, over the same bannerItems list.
        BannerPagerAdapter adapter = new BannerPagerAdapter();
        adapter.items = this.bannerItems;
        this.viewPager.setAdapter(adapter);
        this.viewPager.addOnPageChangeListener(this);
        this.viewPager.setOnTouchListener(this);

        ViewGroup.LayoutParams params = this.viewPager.getLayoutParams();
        params.height = height;

        PagerIndicatorView indicator = rootView.findViewById(R.id.indicator);
        // Dots appear only with two or more banners; a single banner or the default image hides
        // the indicator.
        if (this.bannerItems.size() > 1) {
            indicator.setIndicatorResource(R.drawable.home_img_indicator);
            indicator.setIndicatorWidth(5);
            indicator.setIndicatorMargin(2);
            indicator.setPageSize(this.bannerItems.size());

            // インジケーターのドットを作り直す
            indicator.removeAllViews();
            // Each dot is a square indicatorWidth dp wide with indicatorMargin dp on every side,
            // which are 5 and 2 as set above; pageSize dots are added and each starts disabled.
            int margin = ViewUtils.dpToPx(indicator.getContext(), indicator.indicatorMargin);
            int dotSize = ViewUtils.dpToPx(indicator.getContext(), indicator.indicatorWidth);
            ViewGroup.MarginLayoutParams dotParams = new LinearLayout.LayoutParams(dotSize, dotSize);
            dotParams.setMargins(margin, margin, margin, margin);
            for (int i = 0; i < indicator.pageSize; i++) {
                View dot = new View(indicator.getContext());
                dot.setBackgroundResource(indicator.indicatorResource);
                dot.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                dot.setEnabled(false);
                indicator.addView(dot, dotParams);
            }
            indicator.selectPage(indicator.currentPage, false);

            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }
        // Whichever path ran, the indicator and the pager both end on the first page.
        indicator.selectPage(0, false);
        this.viewPager.setCurrentItem(0);
    }

    /**
     * Does nothing before a pager exists or when there is one banner or fewer. Any pending slide
     * is removed first, so at most one slide message is queued; a new Message has what 0, which is
     * the case SlideHandler handles and the code stopAutoSlide removes.
     */
    public final void startAutoSlide() {
        if (this.viewPager == null) {
            return;
        }
        int numBanners = this.bannerItems.size();
        if (numBanners <= 1) {
            return;
        }

        stopAutoSlide();

        Message messageToSend = new Message();
        messageToSend.obj = viewPager;
        slideHandler.sendMessageDelayed(messageToSend, 5000);
    }

    public final void stopAutoSlide() {
        if (!slideHandler.hasMessages(0)) {
            return;
        }
        slideHandler.removeMessages(0);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_home, container, false);

        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showTitleImage(true);
        }

        this.setNavigationVisible(false);

        Button registButton = layout.findViewById(R.id.memberRegister);
        registButton.setVisibility(View.GONE);

        updateBalance(layout);

        // Held banner data is shown at once without forcing a reload; if no data has been
        // requested yet, the whole layout stays invisible until onApiResult makes it visible.
        if (this.homeData != null) {
            setupBanner(layout, false);
        } else if (!this.homeDataRequested) {
            setViewVisibility(layout, View.INVISIBLE);
        }

        // These three views are kept in fields because onResume toggles them by login state.
        this.menuLeafletLayout = layout.findViewById(R.id.menuLeaflet);
        this.newsNoneLayout = layout.findViewById(R.id.newsNoneLayout);
        this.infoListContainer = layout.findViewById(R.id.infoListContainer);

        View leafletButton = layout.findViewById(R.id.menuLeaflet);
        setClickListener(leafletButton, this);
        View netShopButton = layout.findViewById(R.id.menuNetShop);
        setClickListener(netShopButton, this);
        View favShopButton = layout.findViewById(R.id.menuFavoriteShop);
        setClickListener(favShopButton, this);

        return layout;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // A running cleanup task is cancelled, any exception from that is only logged, and the
        // field is cleared either way.
        if (this.cleanupTask != null) {
            try {
                if (this.cleanupTask.getStatus() == AsyncTask.Status.RUNNING) {
                    this.cleanupTask.cancel(true);
                }
            } catch (Exception e) {
                Logger.error("" + e);
            }
            this.cleanupTask = null;
        }

        // Pending requests are cancelled and every banner bitmap is freed with the view; homeData
        // stays, so a recreated view rebuilds its banners from the image files.
        getRequestManager().cancelRequests();
        recycleBitmaps();
    }

    @Override
    public final void onApiResult(int requestType, HttpRequestManager httpRequests) {
        switch (requestType) {
        case 1:
            // Storing the card balance as session info stops requestMissingData from asking for it
            // again; the panel is then redrawn.
            setSessionInfo(httpRequests.cardBalance);
            updateBalance(getView());
            break;
        case 31:
            // New banner data replaces the old: bitmaps are recycled first, then the pager is
            // rebuilt with forceLoad and sliding restarts.
            this.homeData = httpRequests.homeBanners;
            recycleBitmaps();
            setupBanner(getView(), true);
            startAutoSlide();
            break;
        case 100:
            // Cancels the remaining requests, hides progress and makes the layout visible, undoing
            // the hiding done in onCreateView.
            httpRequests.cancelRequests();
            hideProgress();
            setViewVisibility(getView(), View.VISIBLE);
            break;
        default:
            // Any other type is a failure: the panel and pager are redrawn from whatever data is
            // held, the layout is shown, and the type goes to showErrorDialog.
            httpRequests.cancelRequests();
            updateBalance(getView()); // REST API失敗時の残高再設定
            setupBanner(getView(), false);
            hideProgress();
            setViewVisibility(getView(), View.VISIBLE);
            showErrorDialog(requestType);
            break;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Scrolling is posted so that it runs after the view is laid out, restoring the offset
        // saved in onPause.
        int position = scrollPosition;
        if (getView() != null) {
            NestedScrollView scrollView = getView().findViewById(R.id.scrollView);
            scrollView.post(new ScrollToRunnable(scrollView, position));
        }

        // The info list child fragment is added only once per fragment instance; a failed commit
        // is logged and not retried, because the flag is already set.
        if (!this.infoFragmentAdded) {
            this.infoFragmentAdded = true;
            InfoListFragment infoFragment = new InfoListFragment();
            try {
                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.infoListContainer, infoFragment, null);
                transaction.commit();
            } catch (Exception e) {
                Logger.error("" + e);
            }
        }

        // A logged-in user sees the leaflet menu and the info list; anyone else sees the no-news
        // layout instead.
        boolean loggedIn = isLoggedIn();
        if (loggedIn) {
            this.menuLeafletLayout.setVisibility(View.VISIBLE);
            this.newsNoneLayout.setVisibility(View.GONE);
            this.infoListContainer.setVisibility(View.VISIBLE);
        } else {
            this.menuLeafletLayout.setVisibility(View.GONE);
            this.newsNoneLayout.setVisibility(View.VISIBLE);
            this.infoListContainer.setVisibility(View.GONE);
        }

        requestMissingData(loggedIn);

        // The CacheCleanupTask starts only on the first resume and gets this fragment as its
        // callback; it is kept in a field so onDestroyView can cancel it.
        if (!this.homeDataRequested) {
            this.homeDataRequested = true;
            Context ctx = requireContext();
            CacheCleanupTask task = new CacheCleanupTask(ctx, this);
            task.execute(new Void[0]);
            this.cleanupTask = task;
        }

        // Sliding restarts here only when banner data is already held; otherwise onApiResult
        // starts it when the data arrives.
        if (this.homeData != null) {
            startAutoSlide();
        }

        // The register button shows only to a logged-out user, and only then does it get its click
        // listener.
        if (getView() != null) {
            Button registButton = getView().findViewById(R.id.memberRegister);
            if (loggedIn) {
                registButton.setVisibility(View.GONE);
            } else {
                registButton.setVisibility(View.VISIBLE);
                setClickListener(registButton, this);
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // While paused, requests and sliding stop and the pager returns to its first page; the
        // scroll offset is saved for onResume.
        getRequestManager().cancelRequests();
        stopAutoSlide();
        if (this.viewPager != null) {
            this.viewPager.setCurrentItem(0);
        }
        if (getView() != null) {
            scrollPosition = getView().findViewById(R.id.scrollView).getScrollY();
        }
    }

    @Override
    public final void onClick(View view) {
        Context ctx;
        Intent intent;
        FragmentActivity activity;

        // The favorite shop list is started with CLEAR_TOP from the activity's application
        // context, and registration opens the login screen in a new task, marked as started from
        // MainActivity.
        switch (view.getId()) {
        case R.id.menuLeaflet:
            ShopActivity.startLeafletList(getActivity());
            break;
            case R.id.menuNetShop:
                openLink("https://www.netshop.example/onlineshop/");
                break;
        case R.id.menuFavoriteShop:
            activity = getActivity();
            if (activity == null) {
                break;
            }
            intent = new Intent(activity.getApplicationContext(), ShopActivity.class);
            intent.putExtra("BUNDLE_KEY_START_SCREEN_TYPE", ShopActivity.ScreenType.FAVORITE_SHOP_LIST);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            break;

        case R.id.memberRegister:
            ctx = requireContext();
            intent = new Intent(ctx, LoginActivity.class);
            intent.putExtra("BUNDLE_KEY_START_SCREEN_TYPE", LoginActivity.StartScreenType.MENU);
            intent.putExtra("BUNDLE_KEY_STARTUP_ACTIVITY_NAME", "MainActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            break;
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the pager from the held bitmaps without forcing a reload, so after the change
        // it gets a new adapter and a rebuilt indicator.
        setupBanner(this.getView(), false);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Any touch on the pager stops auto sliding, which stays stopped until startAutoSlide runs
        // again from onResume or a new banner result; returning false lets the pager still handle
        // the swipe.
        switch (v.getId()) {
            case R.id.viewPager:
                stopAutoSlide();
                break;
        }
        return false;
    }

    @Override
    public final void onBannerReset() {
    }

    @Override
    public final void onBannerLoaded() {
    }

    /**
     * A banner tap always stops auto sliding, and it opens the stored url only when that url is
     * not empty.
     */
    public final class BannerClickListener implements View.OnClickListener {
        public final String url;

        public BannerClickListener(String str) {
            this.url = str;
        }

        @Override
        public final void onClick(View view) {
            HomeFragment.this.stopAutoSlide();

            if (TextUtils.isEmpty(this.url)) {
                return;
            }

            HomeFragment.this.openLink(this.url);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int i2) {
        // The indicator is updated only when the pager has more than one page, matching when
        // setupBanner shows it, and it animates only when the new page differs from currentPage.
        if (this.getView() == null) {
            return;
        }
        ViewPager viewPager = this.viewPager;
        if (viewPager.getAdapter().getCount() > 1) {
            PagerIndicatorView indicator = this.getView().findViewById(R.id.indicator);
            indicator.selectPage(i2, this.currentPage != i2);
        }
        this.currentPage = i2;
    }

    /**
     * Pages are not cached: each position gets a new ImageView that is also its own key object,
     * which is why isViewFromObject compares by identity and destroyItem removes the object as a
     * view.
     */
    public final class BannerPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        public ArrayList<BannerItem> items = null;

        @Override
        public final int getCount() {
            return this.items != null ? this.items.size() : 0;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            ImageView view = new ImageView(requireContext());
            BannerItem item = this.items.get(position);

            view.setImageBitmap(item.bitmap);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);

            String url = item.url;
            // Only banners with a non-empty url are clickable.
            if (!TextUtils.isEmpty(url)) {
                view.setOnClickListener(new BannerClickListener(url));
            }

            container.addView(view);

            return view;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Each message moves the pager held in obj one page to the right; when arrowScroll cannot
     * move, as on the last page, the pager jumps back to page 0 without animation. The next move
     * is then queued five seconds later, so three banners cycle through pages 0, 1, 2, 0 until the
     * message is removed. A message whose obj is not a ViewPager ends the loop.
     */
    public static final class SlideHandler extends Handler {
        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
            case 0:
                Object obj = message.obj;
                if (!(obj instanceof ViewPager)) {
                    return;
                }
                ViewPager viewPager = (ViewPager) obj;
                if (!viewPager.arrowScroll(View.FOCUS_RIGHT)) { // FOCUS_RIGHT
                    viewPager.setCurrentItem(0, false);
                }
                Message msg = new Message();
                msg.obj = viewPager;
                sendMessageDelayed(msg, 5000);
                break;
            }
        }
    }
}
