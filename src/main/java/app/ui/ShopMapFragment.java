package app.ui;

import android.os.Bundle;
import android.os.RemoteException;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import camera.CameraUpdates;
import checks.Checks;
import jp.co.kobebussan.android.gyomuca.R;
import logging.Logger;
import maplifecycle.CreateAction;
import maplifecycle.LifecycleDelegateHelper;
import maplifecycle.MapLifecycle;
import maplifecycle.ResumeAction;
import maplifecycle.StartAction;
import maps.MapController;
import maps.MapReadyCallback;
import maps.MapReadyForwarder;
import maps.MapViewHelper;
import maps.MapViewLifecycle;
import mapsinternal.UiSettingsDelegate;
import mapsmodel.MarkerParams;
import app.model.Place;
import remote.RemoteCallException;

/**
 * 店舗マップ画面
 */
public final class ShopMapFragment extends ShopBaseFragment implements MapReadyCallback {

    /**
     * Map view state is nested under this key in the fragment's saved state; onSaveInstanceState
     * writes it and onCreateView reads it back.
     */
    private static final String MAPVIEW_BUNDLE_KEY = "MAPVIEW_BUNDLE_KEY";

    public Place shop = null;

    // 地図
    public MapView mapView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_shop_map, container, false);

        setShopTitle(R.string.app_bar_title_shop_map);
        setShopNavigationEnabled(true);
        setShopNavigationIcon(R.drawable.ic_ico_arrow_left);

        final Bundle bundle = getArguments();
        // Returning here leaves mapView null, so every lifecycle method below skips the map.
        if (null == bundle) {
            Logger.error("param is null");
            return view;
        }

        // パラメータ
        shop = (Place) bundle.getSerializable("KEY_PARAM_SHOP_ENTITY");

        // 地図 生成
        mapView = view.findViewById(R.id.mapView);
        // Null on first creation, so the map then starts with no restored state.
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        }

        // 生成中は StrictMode を一時的に緩和する
        final StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
        // All thread checks are lifted only while the map is created; finally restores the
        // previous policy even if creation throws.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(threadPolicy).permitAll().build());
        try {
            final LifecycleDelegateHelper helper = mapView.k;
            helper.runWhenReady(mapViewBundle, new CreateAction(helper, mapViewBundle));
            // Still no delegate after creation means the map could not be created, so the view
            // shows its unavailable message.
            if (mapView.k.delegate == null) {
                LifecycleDelegateHelper.showUnavailableMessage(mapView);
            }
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }

        // 地図の準備完了を待つ
        Checks.checkMainThread("getMapAsync() must be called on the main thread");
        final MapViewHelper mapViewHelper = mapView.k;
        final MapLifecycle delegate = mapViewHelper.delegate;
        // With a delegate the map is requested now; otherwise this fragment is queued in
        // pendingCallbacks and called once the delegate exists.
        if (delegate != null) {
            final MapViewLifecycle lifecycle = (MapViewLifecycle) delegate;
            try {
                // Never runs; it only makes catching the checked RemoteException legal.
                if (false) {
                    throw (RemoteException) null;
                }
                lifecycle.mapViewDelegate.getMapAsync(new MapReadyForwarder(this));
            } catch (RemoteException e) {
                // The checked exception is rethrown unchecked, so it is not handled here.
                throw new RemoteCallException(e);
            }
        } else {
            mapViewHelper.pendingCallbacks.add(this);
        }

        // The map callback is already registered, so without a shop the map still appears, just
        // without centring or a marker.
        if (null == shop) {
            Logger.warn("shop not found.");
            return view;
        }

        // 画面更新
        final TextView shopName = view.findViewById(R.id.shopName);
        shopName.setText(shop.phone);

        final TextView address = view.findViewById(R.id.address);
        address.setText(shop.formatAddress(true));

        return view;
    }

    @Override
    public void onStart() {
        if (mapView != null) {
            final LifecycleDelegateHelper helper = mapView.k;
            helper.runWhenReady(null, new StartAction(helper));
        }
    }

    @Override
    public void onResume() {
        if (mapView != null) {
            // 地図を再表示
            final LifecycleDelegateHelper helper = mapView.k;
            helper.runWhenReady(null, new ResumeAction(helper));
        }
    }

    @Override
    public void onStop() {
        // 地図を停止
        if (mapView != null) {
            final LifecycleDelegateHelper helper = mapView.k;
            final MapLifecycle delegate = helper.delegate;
            if (delegate != null) {
                delegate.onStop();
            } else {
                // With no delegate yet, the helper is given 4 here; onPause passes 5 and onDestroy
                // 1.
                helper.clearPendingStates(4);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mapView != null) {
            // An existing nested bundle is reused; otherwise a new one is attached first, so
            // onCreateView finds it under the same key.
            Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
            if (null == mapViewBundle) {
                mapViewBundle = new Bundle();
                outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
            }

            final LifecycleDelegateHelper helper = mapView.k;
            final MapLifecycle delegate = helper.delegate;
            if (delegate != null) {
                delegate.onSaveInstanceState(mapViewBundle);
            } else {
                // Before a delegate exists, the state kept by the helper is copied instead.
                final Bundle savedState = helper.savedState;
                if (savedState != null) {
                    mapViewBundle.putAll(savedState);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mapView != null) {
            final LifecycleDelegateHelper helper = mapView.k;
            final MapLifecycle delegate = helper.delegate;
            if (delegate != null) {
                delegate.onDestroy();
            } else {
                helper.clearPendingStates(1);
            }
        }
    }

    @Override
    public void onPause() {
        // 地図を一時停止
        if (mapView != null) {
            final LifecycleDelegateHelper helper = mapView.k;
            final MapLifecycle delegate = helper.delegate;
            if (delegate != null) {
                delegate.onPause();
            } else {
                helper.clearPendingStates(5);
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Low memory is forwarded only to a live delegate; nothing is queued.
        if (mapView != null) {
            final MapLifecycle delegate = mapView.k.delegate;
            if (delegate != null) {
                delegate.onLowMemory();
            }
        }
    }

    // MapReadyCallback =========================================================================

    @Override
    public void onMapReady(MapController map) {
        // A SecurityException from enabling the location layer is only logged, so centring and the
        // marker still happen.
        try {
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                map.delegate.enableMyLocation();
            } catch (RemoteException e) {
                throw new RemoteCallException(e);
            }
        } catch (SecurityException e) {
            Logger.error("" + e);
        }

        if (null == shop) {
            return;
        }

        // Without coordinates the map keeps its default camera and gets no marker.
        final LatLng latLng = shop.toLatLng();
        if (null == latLng) {
            return;
        }

        // 地図のカメラを中心
        map.moveCamera(CameraUpdates.newLatLngZoom(latLng, (float) 15.0));

        // マーカーのアイコンを設定
        // 地図にピンを立てる
        final MarkerParams marker = new MarkerParams();
        marker.position = latLng;
        marker.title = shop.phone;
        marker.icon = androidx.activity.m.c();
        map.addMarker(marker);

        // 地図の設定
        final androidx.lifecycle.o_2 settings = map.getUiSettings();
        try {
            if (false) {
                throw (RemoteException) null;
            }
            ((UiSettingsDelegate) settings.k).applySettings();
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }
}
