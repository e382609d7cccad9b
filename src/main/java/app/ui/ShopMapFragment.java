/*
 * Shows one shop on a map with its name and address. onCreateView reads the shop from the
 * arguments, creates the MapView and asks for the map asynchronously; onMapReady then centres the
 * camera on the shop and drops a pin. Each fragment lifecycle callback forwards to the matching
 * MapView method. The MapView's saved state travels inside its own bundle under
 * MAPVIEW_BUNDLE_KEY.
 */
package app.ui;

import android.os.Bundle;
import android.os.RemoteException;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import jp.co.kobebussan.android.gyomuca.R;
import app.log.Logger;
import app.model.Place;

/**
 * 店舗マップ画面
 */
public final class ShopMapFragment extends ShopBaseFragment implements OnMapReadyCallback {

    /**
     * Key of the nested bundle that holds only the MapView's own saved state within the fragment's
     * state.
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
        // Without arguments the map is never created, so mapView stays null and every lifecycle
        // forward below is skipped.
        if (null == bundle) {
            Logger.error("param is null");
            return view;
        }

        // パラメータ
        shop = (Place) bundle.getSerializable("KEY_PARAM_SHOP_ENTITY");

        // 地図 生成
        mapView = view.findViewById(R.id.mapView);
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        }

        // 生成中は StrictMode を一時的に緩和する
        final StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
        // All StrictMode checks are lifted for the onCreate call only. The finally block puts the
        // earlier policy back even if onCreate throws, so the relaxed policy does not carry over
        // to later code on this thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(threadPolicy).permitAll().build());
        try {
            mapView.onCreate(mapViewBundle);
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }

        // 地図の準備完了を待つ
        // With a delegate the map is requested now; otherwise this fragment is queued and called
        // once the delegate exists.
        mapView.getMapAsync(this);

        // A missing shop still leaves a working map; only the text fields and the pin are skipped,
        // and onMapReady returns early for the same reason.
        if (null == shop) {
            Logger.warn("shop not found.");
            return view;
        }

        // 画面更新
        final TextView shopName = view.findViewById(R.id.shopName);
        shopName.setText(shop.name);

        final TextView address = view.findViewById(R.id.address);
        address.setText(shop.formatAddress(true));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            // 地図を再表示
            mapView.onResume();
        }
    }

    @Override
    public void onStop() {
        // 地図を停止
        if (mapView != null) {
            // The MapView is stopped before the fragment's own onStop, the reverse of onStart,
            // where it starts after.
            mapView.onStop();
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mapView != null) {
            // Reuses the nested bundle if the state already holds one; otherwise it creates and
            // attaches one before the MapView writes into it.
            Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
            if (null == mapViewBundle) {
                mapViewBundle = new Bundle();
                outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
            }

            mapView.onSaveInstanceState(mapViewBundle);
        }
    }

    @Override
    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // 地図を一時停止
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    // MapReadyCallback =========================================================================

    @Override
    public void onMapReady(@NonNull GoogleMap map) {
        try {
            // Throws SecurityException when location permission has not been granted; this is
            // logged, and the shop is still shown.
            map.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            Logger.error("" + e);
        }

        if (null == shop) {
            return;
        }

        // A null position leaves the map at its default camera with no pin.
        final LatLng latLng = shop.toLatLng();
        if (null == latLng) {
            return;
        }

        // 地図のカメラを中心
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, (float) 15.0));

        // マーカーのアイコンを設定
        // 地図にピンを立てる
        final MarkerOptions marker = new MarkerOptions();
        // The pin sits at the same point the camera was centred on at zoom 15, and its title is
        // the shop name.
        marker.position(latLng);
        marker.title(shop.name);
        marker.icon(BitmapDescriptorFactory.defaultMarker());
        map.addMarker(marker);

        // 地図の設定
        final UiSettings settings = map.getUiSettings();
        // The original setter and its constant are not recoverable; this one keeps the default.
        settings.setMyLocationButtonEnabled(true);
    }
}
