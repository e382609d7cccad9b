/*
 * Shop selection screen with two tabs that switch a child container between a list fragment and a
 * map fragment. Each tab carries its ViewMode as a tag; selecting a tab calls showMode. showMode
 * creates that mode's fragment on first use, detaches the current one and adds or re-attaches the
 * new one. onShopSelected switches to the map and focuses the chosen shop's marker, and
 * nearby-shop results from onApiResult become map markers through the listener.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import app.http.HttpRequestManager;
import app.listener.ReloadListener;
import app.log.Logger;
import app.model.Place;
import jp.co.kobebussan.android.gyomuca.R;

public final class ShopSelectFragment extends MainBaseFragment implements TabLayout.OnTabSelectedListener, ReloadListener {
    public TabLayout tabLayout = null;
    public ShopListContainerFragment listFragment = null;
    public ShopLocationFragment mapFragment = null;
    public Fragment currentFragment = null;
    public Button keywordSearchButton = null;
    public CheckBox gyomucaAvailableCheckBox = null;
    /**
     * Kept across view recreation; onCreateView selects the tab that matches it and shows that
     * mode.
     */
    public ViewMode viewMode = ViewMode.LIST;
    public ShopResultListener listener = null;
    public LatLng searchLocation = null;

    public enum ViewMode {
        LIST,
        MAP
    }

    public interface ShopResultListener {
    }

    /**
     * Stores the ViewMode as the tab tag, which onTabSelected casts back. Throws if the new tab has
     * no view.
     */
    public final void addModeTab(ViewMode viewMode, int labelRes, boolean selected) {
        TabLayout.Tab tab = this.tabLayout.newTab();
        View view = tab.parent;
        if (view == null) {
            throw new IllegalArgumentException("Tab not attached to a TabLayout");
        }
        tab.setText(view.getResources().getText(labelRes));
        tab.setTag(viewMode);
        this.tabLayout.addTab(tab, selected);
    }

    public final void showMode(ViewMode viewMode) {
        this.viewMode = viewMode;
        // LIST has ordinal 0 and MAP ordinal 1; viewMode is recorded before this check.
        int iOrdinal = viewMode.ordinal();
        boolean isNew = false;
        Fragment fragment;
        if (iOrdinal != 0) {
            if (iOrdinal != 1) {
                return;
            }
            if (this.mapFragment == null) {
                this.mapFragment = new ShopLocationFragment();
                isNew = true;
            }
            fragment = this.mapFragment;
        } else {
            if (this.listFragment == null) {
                this.listFragment = new ShopListContainerFragment();
                isNew = true;
            }
            fragment = this.listFragment;
            // List mode hides the keyword button and the checkbox, while map mode leaves their
            // visibility as it was.
            this.keywordSearchButton.setVisibility(View.GONE);
            this.gyomucaAvailableCheckBox.setVisibility(View.GONE);
        }
        try {
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // currentFragment is updated only after the transaction is committed. If anything
            // throws, it still points at the old fragment.
            Fragment previous = this.currentFragment;
            if (previous != null) {
                transaction.detach(previous);
            }
            // A mode's fragment is added the first time and only shown again afterwards
            if (isNew) {
                transaction.add(R.id.frag_container, fragment, null);
            } else {
                transaction.attach(fragment);
            }
            transaction.commit();
            this.currentFragment = fragment;
        } catch (Exception e) {
            Logger.error("" + e);
        }
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // The tag is the ViewMode stored by addModeTab.
        ViewMode viewMode = (ViewMode) tab.getTag();
        showMode(viewMode);
    }

    @Override
    public final boolean onBackPressed() {
        boolean canGoBack = super.onBackPressed();
        // When the base class returns true in list mode, the list fragment's manager gets the
        // first chance. With entries on its back stack it pops one and returns false instead.
        if (canGoBack && this.viewMode == ViewMode.LIST) {
            Fragment fragment = this.listFragment;
            if (fragment != null) {
                FragmentManager manager = fragment.getChildFragmentManager();
                if (manager.getBackStackEntryCount() > 0) {
                    manager.popBackStack();
                    canGoBack = false;
                } else {
                    canGoBack = true;
                }
            }
        }
        return canGoBack;
    }

    @Override
    public final void onShopSelected(Place place) {
        // Switching to the map first makes sure mapFragment exists; showMode creates it when it is
        // missing.
        if (this.viewMode == ViewMode.LIST) {
            showMode(ViewMode.MAP);
        }
        ShopLocationFragment shopLocationFragment = this.mapFragment;
        // Clearing the saved camera and projection and storing the place as pending lets the map
        // fragment focus on this shop.
        shopLocationFragment.lastCameraPosition = null;
        shopLocationFragment.lastProjection = null;
        shopLocationFragment.pendingEntity = place;
        Marker marker = shopLocationFragment.markerMap.get(place.shopId);
        // If the marker for this shop does not exist yet, no info window is opened now.
        if (marker != null) {
            marker.showInfoWindow();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View viewInflate = layoutInflater.inflate(R.layout.fragment_shop_select, viewGroup, false);
        setTitleRes(R.string.app_bar_title_shop_select);
        setNavigationVisible(false);
        this.keywordSearchButton = (Button) viewInflate.findViewById(R.id.keywordSearchButton);
        this.gyomucaAvailableCheckBox = (CheckBox) viewInflate.findViewById(R.id.gyomucaAvailable);
        ViewMode viewMode = this.viewMode;
        this.tabLayout = (TabLayout) viewInflate.findViewById(R.id.tab_shop_select_layout);
        ViewMode viewMode2 = ViewMode.LIST;
        // Each tab is added as selected only when it matches the saved mode.
        addModeTab(viewMode2, R.string.shop_select_list_label, viewMode == viewMode2);
        ViewMode viewMode3 = ViewMode.MAP;
        addModeTab(viewMode3, R.string.shop_select_map_label, viewMode == viewMode3);
        // The listener is registered after both tabs are added, so adding them never calls
        // onTabSelected; showMode is called directly instead.
        this.tabLayout.addOnTabSelectedListener(this);
        showMode(this.viewMode);
        return viewInflate;
    }

    @Override
    public final void onApiResult(int code, HttpRequestManager httpRequestManager) {
        ShopResultListener shopResultListener;
        // Code 36 passes the nearby shops to the listener, which must be a ShopLocationFragment,
        // as markers.
        if (code == 36) {
            httpRequestManager.cancelRequests();
            hideProgress();
            ShopResultListener shopResultListener2 = this.listener;
            if (shopResultListener2 != null) {
                ArrayList<Place> arrayList = httpRequestManager.nearbyShops.shops;
                ((ShopLocationFragment) shopResultListener2).updateMarkers(true, arrayList);
                return;
            }
            return;
        }
        if (code != 100) {
            httpRequestManager.cancelRequests();
            hideProgress();
            showErrorDialog(code);
            // After the error dialog, markers are updated with false and no shops only when the
            // last request type's ordinal is 36 and a listener is set.
            if (lastRequestType.ordinal() != 36 || (shopResultListener = this.listener) == null) {
                return;
            }
            ((ShopLocationFragment) shopResultListener).updateMarkers(false, null);
            return;
        }
        // Code 100 only cancels remaining requests and hides progress.
        httpRequestManager.cancelRequests();
        hideProgress();
    }

    @Override
    public final void onResume() {
        super.onResume();
        refreshScreen();
    }

    @Override
    public final void onReload() {
        // A reload refreshes the screen in the same way as onResume.
        refreshScreen();
    }

    @Override
    public final void onRefresh() {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }
}
