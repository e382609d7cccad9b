package app.ui;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.dialog.LoadingDialogs;
import app.http.HttpRequestManager;
import app.listener.StateListener;
import app.log.Logger;
import app.model.Place;
import app.util.PermissionUtils;
import app.util.ViewUtils;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.MainActivity;
import jp.ralnetro.android.valuewallet.activity.ShopActivity;

import w2.r8;

/**
 * 地図表示画面のフラグメント
 */
public final class ShopLocationFragment extends a3.e_2 implements a3.a_2.e_2,
        a3.c,
        e2.e_2.b_2,
        e2.e_2.c,
        z2.a_2,
        e2.j_2,
        StateListener,
        ShopSelectFragment.ShopResultListener,
        a3.a_2.b_2,
        a3.a_2.c,
        a3.a_2.a_3 {

    /**
     * This fallback centre is used whenever no location fix is available.
     */
    public static final LatLng DEFAULT_LOCATION = new LatLng(34.7634901, 134.8429683);

    public boolean needsInitialMove;

    /**
     * 親フラグメントのインスタンス
     */
    public ShopSelectFragment parentFragment = null;

    /**
     * GoogleMap オブジェクト
     */
    public a3.a_2 googleMap = null;

    public LocationRequest locationRequest = null;

    /**
     * GoogleApiClient のインスタンス
     */
    public f2.j0_2 googleApiClient = null;

    /**
     * 現在地
     */
    public Location lastLocation = null;

    /**
     * 現在地取得リクエストタイムアウトのため処理を登録するHandlerのインスタンス
     */
    public Handler timeoutHandler = null;

    /**
     * 現在地取得リクエストタイムアウトのために登録する処理のインスタンス
     */
    public Runnable timeoutRunnable = null;

    public LocationState state = LocationState.NONE;

    /**
     * 地図上のマーカーを管理するマップ
     */
    public final LinkedHashMap<Long, c3.a_2> markerMap = new LinkedHashMap<>();
    public LoadingDialogs.LoadingDialog progressDialog = null;

    /**
     * Camera position where search was previously executed.
     */
    @Nullable
    public CameraPosition lastCameraPosition = null;

    /**
     * Map projection of last search result.
     */
    @Nullable
    public a3.d_2 lastProjection = null;

    /**
     * Set true to perform new search suspended because it is in progress.
     */
    public boolean searchPending = false;

    /**
     * Display a specified entity when performing the next search or update of display markers.
     *
     * @see #updateMarkers(boolean, List)
     * @see #searchNearbyShops(boolean)
     */
    @Nullable
    public Place pendingEntity = null;

    /**
     * gyomuca 加盟店のみ表示フラグ
     */
    public boolean gyomucaOnly = false;

    public final void setState(final LocationState state) {
        this.state = state;
    }

    /**
     * 現在の状態が何かの処理中である（何かの完了待ち）状態かを確認します。
     * @return 現在の状態が何かの処理中である（何かの完了待ち）状態の場合は true を、
     *         そうでない場合は false を返します。
     */
    public final boolean isStateBusy() {
        // NONE through REQUEST mean the location flow is still running, so searches and keyword
        // navigation are refused. SUCCESS, TIMEOUT, DENY_PERMISSION and
        // SETTINGS_CHANGE_UNAVAILABLE all end the flow and unblock them.
        switch (state) {
            case NONE:
            case CONNECT:
            case CONNECTED:
            case SETTING:
            case REQUEST:
                return true;
        }
        return false;
    }

    @Override
    public final void f0(final Bundle savedInstanceState) {
        super.f0(savedInstanceState);

        // Without a ShopSelectFragment parent this returns before asking for the map, so setupMap
        // never runs.
        if ((parentFragment = (ShopSelectFragment) E) == null) {
            return;
        }

        // The value is true only on a fresh creation. The initial camera jump and location start
        // in setupMap then happen once, not again after recreation.
        this.needsInitialMove = savedInstanceState == null;

        // 地図の準備完了時に通知を受ける
        g2.n_2.f("getMapAsync must be called on the main thread.");
        final a3.m mapDelegate = this.d0;
        final n2.c delegate = mapDelegate.a;
        if (delegate != null) {
            final a3.l_2 mapViewDelegate = (a3.l_2) delegate;
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                mapViewDelegate.b.v(new a3.k_2(this));
            } catch (RemoteException e) {
                throw new r8(e);
            }
        } else {
            mapDelegate.h.add(this);
        }
    }

    @Override
    public final View h0(final LayoutInflater inflater, final ViewGroup group, final Bundle bundle) {
        return super.h0(inflater, group, bundle);
    }

    @Override
    public final void v0() {
        N = true;
        final n2.a_2 lifecycleDelegate = this.d0;
        Objects.requireNonNull(lifecycleDelegate);
        lifecycleDelegate.d(null, new n2.k_2(lifecycleDelegate));

        if (parentFragment != null) {
            parentFragment.setLoadingVisible(false);
        }

        this.setSearchControlsVisible(true);

        try {
            // The camera moves without animation to the entity that should be shown. Errors are
            // only logged.
            if (pendingEntity != null) {
                moveCamera(googleMap, false, pendingEntity.toLatLng());
            }
        } catch (final Exception e) {
            androidx.activity.result.a_2.h("", e);
        }
    }

    @Override
    public final void s0() {
        N = true;
        final n2.a_2 lifecycleDelegate = this.d0;
        Objects.requireNonNull(lifecycleDelegate);
        lifecycleDelegate.d(null, new n2.l_2(lifecycleDelegate));

        // CONNECTED at this point means u0 set it but the settings check did not start, for
        // example while detached or without permission. The check is retried here.
        switch (state) {
            case CONNECTED:
                checkLocationSettings();
                break;

            default:
                break;
        }
    }

    @Override
    public final void w0() {
        final n2.a_2 lifecycleDelegate = this.d0;
        final n2.c delegate = lifecycleDelegate.a;
        if (delegate != null) {
            delegate.i();
        } else {
            lifecycleDelegate.c(4);
        }
        N = true;

        setSearchControlsVisible(false);

        // A pending entity is used once on the next resume and must not carry over.
        pendingEntity = null;
    }

    /**
     * プログレスダイアログが表示されている場合、ダイアログを閉じる。
     */
    public final void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (final Exception e) {
            Logger.warn(e.getMessage());
        }
    }

    @Override
    public final void i0() {
        dismissProgressDialog();

        // The timeout is cancelled before location stops, so it cannot fire and show a dialog
        // after teardown.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutHandler = null;
        }
        stopLocationUpdates();

        final FragmentActivity activity = G();
        // Settings dialog results must no longer be routed to this fragment.
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.activeResultListener = null;
        }

        final n2.a_2 lifecycleDelegate = this.d0;
        final n2.c delegate = lifecycleDelegate.a;
        if (delegate != null) {
            delegate.m();
        } else {
            lifecycleDelegate.c(1);
        }
        N = true;
    }

    @Override
    public final void w(final d2.b_2 arg0) {
    }

    @Override
    public final void s(final int arg0) {
    }

    @Override
    public final void u0(final Bundle bundle) {
        setState(LocationState.CONNECTED);

        if (!a0()) {
            return;
        }
        // When the settings check cannot start, the camera centres on the last fix or
        // DEFAULT_LOCATION.
        if (!checkLocationSettings()) {
            moveToCurrentLocation(googleMap, false);
        }
    }

    public final void moveToCurrentLocation(final a3.a_2 map, final boolean animate) {
        moveCamera(map, animate, getCurrentLatLng());
    }

    public final void moveCamera(final a3.a_2 map, final boolean animate, final LatLng latLng) {

        if (map == null) {
            Logger.error("map is null.");
            return;
        } else if (latLng == null) {
            Logger.error("latLng is null.");
            return;
        }

        // ズームレベルを計算する
        final float zoom = calculateZoom(latLng.latitude);

        if (animate) {
            map.b(m4.b_2.j(latLng, zoom));
        } else {
            map.d(m4.b_2.j(latLng, zoom));
        }
    }

    /**
     * 現在の位置を取得します。
     *
     * @return 現在の緯度経度
     */
    public final LatLng getCurrentLatLng() {
        LatLng result = DEFAULT_LOCATION;

        final Location location;
        // lastLocation is written under the same lock in r, so it is read once under it. Without a
        // fix, DEFAULT_LOCATION is returned.
        synchronized (this) {
            location = lastLocation;
        }
        if (location != null) {
            final double latitude = location.getLatitude();
            final double longitude = location.getLongitude();
            result = new LatLng(latitude, longitude);
        }

        return result;
    }

    @Override
    public final void r(final Location location) {
        if (location == null) {
            return;
        }

        synchronized (this) {
            this.lastLocation = location;
        }

        // Only the first fix after leaving SUCCESS moves the camera. Later fixes just refresh
        // lastLocation, which the info window uses for distances.
        if (this.state == LocationState.SUCCESS) {
            return;
        }
        setState(LocationState.SUCCESS);

        this.dismissProgressDialog();

        /*
         * タイムアウト処理を中止する
         */
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutHandler = null;
        }

        try {
            final double lat = location.getLatitude();
            final double lng = location.getLongitude();
            if (googleMap != null) {
                final LatLng cameraLatLng = new LatLng(lat, lng);
                final float zoom = calculateZoom(cameraLatLng.latitude);
                googleMap.b(m4.b_2.j(cameraLatLng, zoom));
            }
        } catch (final Exception e) {
            androidx.activity.result.a_2.h("", e);
        }
    }

    /**
     * 指定した座標が地図上に占める半径に基づいてズームレベルを計算します。
     *
     * @param latitude 座標の緯度
     * @return ズームレベルを返します。
     */
    public final float calculateZoom(final double latitude) {

        float result = 21.0f;

        try {
            final WindowManager wm = ((WindowManager) G().getSystemService(
                    Context.WINDOW_SERVICE));
            final DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            final float scale = metrics.density;
            double pixelDistance = Math.abs(Math.cos(latitude * Math.PI / 180.0)) * 40075016.68557849 / (scale * 256.0f);

            // 表示範囲
            final double searchRadius = getMapWidth() / 2.0 * pixelDistance;

            // 表示範囲が 5000 付近になるズームレベルを探す
            float zoom;
            // Web Mercator ground resolution is cos(latitude) × 40075016.69 m / 256 px at zoom 0,
            // divided here by display density. At latitude 0 with density 2 that is about 78,272 m
            // per pixel, and a 1080 px map gives searchRadius ≈ 540 × 78,272 ≈ 42.27 million. This
            // loop climbs by whole levels until searchRadius / 2^zoom drops to 5000 or less,
            // reaching 14 (about 2,580).
            for (zoom = 2.0f; 5000.0d < searchRadius / Math.pow(2.0, zoom); zoom += 1.0f) {
            }
            // This loop steps back by 0.1 until the value is at least 5000 again. In the example
            // that settles near 13.0 (about 5,160), so half the map width covers roughly 5 km.
            for (; 5000.0d > searchRadius / Math.pow(2.0, zoom); zoom -= 0.1f) {
            }

            // 縮尺率は2以上21以下にする
            if (!(zoom > 21.0f)) {
                result = zoom < 2.0f ? 2.0f : zoom;
            }

        } catch (final Exception e) {
            androidx.fragment.app.o0_2.c("", e);
            result = 12.0f;
        }
        return result;
    }

    public final int getMapWidth() {
        int result = 0;

        final View view = P;
        if (view != null) {
            result = view.getWidth();
        }

        // Width 0 means the view is not laid out yet, so the real screen width is used. The result
        // stays 0 only when there is no context.
        if (result == 0) {
            final Context context = G();
            if (context != null) {
                final Point size = ViewUtils.getRealScreenSize(context.getApplicationContext());
                result = size.x;
            }
        }
        return result;
    }

    public final double getDistanceForWidth(@Nullable final a3.d_2 mProjection,
                                            final LatLng baseLatLng, final int width) {
        // The result stays 0 when there is no projection.
        double result = 0;
        if (mProjection == null) {
            Logger.error("projection is null.");
        } else {
            Objects.requireNonNull(baseLatLng, "null reference");

            // 画面上の指定された距離離れた位置を取得する
            // Get the location of the screen specified a distance apart
            final Point original;
            try {
                original = (Point) n2.d_2.C0(((b3.e_2) mProjection.a).y(baseLatLng));
            } catch (RemoteException e) {
                throw new r8(e);
            }
            // This moves right by half the width, so the distance measured is centre to edge. A
            // 1080 px width gives a 540 px offset, and the result is in metres, rounded.
            original.x += width / 2;
            final LatLng target;
            try {
                target = ((b3.e_2) mProjection.a).i0(new n2.d_2<>(original));
            } catch (RemoteException e) {
                throw new r8(e);
            }

            final float[] distance = new float[1];
            Location.distanceBetween(
                    baseLatLng.latitude, baseLatLng.longitude,
                    target.latitude, target.longitude,
                    distance);

            result = Math.round(distance[0]);
        }
        return result;
    }

    /**
     * 地図を利用可能な状態にします。 <br>
     * Make the map available.
     *
     * @param map 準備が完了した地図
     */
    public final void setupMap(@NonNull final a3.a_2 map) {
        googleMap = map;

        final androidx.lifecycle.o_2 mUiSettings = map.c();
        Objects.requireNonNull(mUiSettings);
        try {
            if (false) {
                throw (RemoteException) null;
            }
            ((b3.f_2) mUiSettings.k).v0();
        } catch (RemoteException e) {
            throw new r8(e);
        }

        if (googleMap != null) {
            final View view = P;
            if (view != null) {
                final FragmentActivity activity = G();
                if (activity != null) {
                    try {
                        // The my-location button is found by tag and adjusted after layout via
                        // post. If it is missing, the exception is swallowed.
                        final View targetView = view.findViewWithTag("GoogleMapMyLocationButton");
                        ViewGroup parent = (ViewGroup) targetView.getParent();
                        parent.post(new LayoutFixRunnable(activity, parent));
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }
        }

        try {
            if (false) {
                throw (RemoteException) null;
            }
            map.a.K(new a3.f_2(this));
        } catch (RemoteException e) {
            throw new r8(e);
        }
        try {
            if (false) {
                throw (RemoteException) null;
            }
            map.a.W(new a3.n_2(this));
        } catch (RemoteException e) {
            throw new r8(e);
        }

        // The flag is reset first so this block runs once per fresh creation. The camera jumps to
        // the last fix or DEFAULT_LOCATION at zoom 6 before location starts.
        if (this.needsInitialMove) {
            this.needsInitialMove = false;

            try {
                map.a.e0();
            } catch (RemoteException e) {
                throw new r8(e);
            }
            map.d(m4.b_2.j(getCurrentLatLng(), 6.0f));
            // When the location client cannot start (no permission yet), an empty listener is set
            // on the map instead.
            if (!startLocationClient()) {
                final a3.a_2.d_2 listener = new a3.a_2.d_2() {
                };
                try {
                    if (false) {
                        throw (RemoteException) null;
                    }
                    map.a.x(new a3.p_2(listener));
                } catch (RemoteException e) {
                    throw new r8(e);
                }
            }
        }

        final a3.a_2 currentMap = googleMap;
        Objects.requireNonNull(currentMap);
        try {
            if (false) {
                throw (RemoteException) null;
            }
            currentMap.a.D(new a3.o_2(this));
        } catch (RemoteException e) {
            throw new r8(e);
        }
    }

    public final void updateMarkers(final boolean updated,
                                    @Nullable final List<Place> shopEntityList) {
        if (!updated) {
            // Forgetting the last search area means the next non-new search is not suppressed by
            // the distance check.
            this.lastCameraPosition = null;
            this.lastProjection = null;
            return;
        }

        if (googleMap == null) {
            Logger.warn("mGoogleMap is null");
            return;
        }

        // 表示されているマーカーのセット
        final Set<Long> shopMarkers = new HashSet<>();
        shopMarkers.addAll(this.markerMap.keySet());

        // ShopEntity セットに含まれていないマーカーは消す
        for (final Long marker : shopMarkers) {
            boolean isFound = false;
            // A null list matches nothing, so every shown marker is removed.
            if (shopEntityList != null) {
                for (final Place entity : shopEntityList) {
                    if (entity.updatedAt == marker) {
                        isFound = true;
                        break;
                    }
                }
            }
            if (!isFound) {
                final c3.a_2 markerToRemove = this.markerMap
                        .get(marker);
                Objects.requireNonNull(markerToRemove);
                try {
                    if (false) {
                        throw (RemoteException) null;
                    }
                    markerToRemove.a.n();
                } catch (RemoteException e) {
                    throw new r8(e);
                }
                this.markerMap.remove(marker);
            }
        }

        // 店舗リストが無ければ終了
        if (shopEntityList == null) {
            return;
        }

        for (final Place entity : shopEntityList) {
            if (entity == null) {
                Logger.warn("entity is null.");
                continue;
            }
            if (entity.toLatLng() == null) {
                Logger.warn("latLng is null.");
                continue;
            }

            // 最後の選択されたマーカーを表す情報を復元して、情報ウィンドウを表示する
            final boolean doHighlight = (pendingEntity != null && TextUtils.equals(pendingEntity.name, entity.name));

            if (doHighlight) {
                pendingEntity = null;
            }

            final a3.a_2 cam = googleMap;
            try {
                // 地図上にすでにマーカーが表示されていない場合、マーカーを追加する
                c3.a_2 marker = this.markerMap.get(entity.updatedAt);

                if (marker == null) {

                    final c3.b_2 markerOption = new c3.b_2();
                    final LatLng latLng = entity.toLatLng();
                    if (latLng == null) {
                        throw new IllegalArgumentException(
                                "latlng cannot be null - a position is required.");
                    }
                    markerOption.k = latLng;
                    markerOption.l = entity.name;
                    markerOption.n = androidx.activity.m.c();
                    marker = cam.a(markerOption);
                    Objects.requireNonNull(marker);
                    try {
                        if (false) {
                            throw (RemoteException) null;
                        }
                        // The Place is stored on the marker so getEntityFromMarker can read it
                        // back for the info window and the detail screen.
                        marker.a.t0(new n2.d_2<>(entity));
                    } catch (RemoteException e) {
                        throw new r8(e);
                    }
                    this.markerMap.put(entity.updatedAt, marker);
                }

                if (doHighlight) {
                    marker.a();
                }

            } catch (final Exception e) {
                androidx.activity.result.a_2.h("", e);
            }
        }

        // This is cleared even when no place matched, so a pending entity applies to one result
        // set only.
        pendingEntity = null;

        // A search asked for during the previous request runs once now. It passes false, so the
        // distance check can still skip it.
        if (searchPending) {
            searchPending = false;
            searchNearbyShops(false);
        }
    }

    public final Place getEntityFromMarker(@NonNull final c3.a_2 marker) {
        try {
            Object tag;
            try {
                tag = n2.d_2.C0(marker.a.f());
            } catch (RemoteException e) {
                throw new r8(e);
            }
            if (tag != null) {
                return (Place) tag;
            }
        } catch (Exception e) {
            androidx.activity.result.a_2.h("", e);
        }
        return null;
    }

    /**
     * マーカーの店舗名と現在地からの距離を表示するビューを作成します。
     *
     * @param marker 対象のマーカー
     * @return 作成したビュー、作成できない場合は null
     */
    public final View createInfoView(final c3.a_2 marker) {
        final Place entity = getEntityFromMarker(marker);
        if (entity == null) {
            return null;
        }
        final LayoutInflater inflater = U;
        final View view = (inflater == null ? A0(null) : inflater)
                .inflate(R.layout.view_map_info_window, null);
        if (view == null) {
            return null;
        }
        ((TextView) view.findViewById(R.id.shopName)).setText(entity.name);
        final TextView distanceView = (TextView) view.findViewById(R.id.distance);

        final Location location;
        synchronized (this) {
            location = lastLocation;
        }
        if (location != null) {
            final LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            final LatLng markerLatLng;
            try {
                markerLatLng = marker.a.g();
            } catch (RemoteException e) {
                throw new r8(e);
            }
            final float[] distance = new float[1];
            Location.distanceBetween(markerLatLng.latitude, markerLatLng.longitude,
                    currentLatLng.latitude, currentLatLng.longitude, distance);
            final float meters = distance[0];

            // 1km 未満はメートル、それ以上はキロメートルで表示する
            distanceView.setText(meters < 1000.0f
                    ? W(R.string.shop_my_location_shop_distance, e4.e_2.B(Float.valueOf(meters), 0))
                    + V(R.string.label_unit_meters)
                    : W(R.string.shop_my_location_shop_distance, e4.e_2.B(Float.valueOf(meters / 1000.0f), 1))
                    + V(R.string.label_unit_kilometers));
            distanceView.setVisibility(View.VISIBLE);
        } else {
            distanceView.setVisibility(View.GONE);
        }
        return view;
    }

    public final void openShopDetail(@NonNull final c3.a_2 marker) {

        if (!a0()) {
            return;
        }

        final Place entity = this.getEntityFromMarker(marker);
        if (entity != null) {
            final FragmentActivity activity = G();
            if (activity != null) {
                final Intent intent = new Intent(activity.getApplicationContext(), ShopActivity.class);
                intent.putExtra("BUNDLE_KEY_START_SCREEN_TYPE", ShopActivity.ScreenType.SHOP);
                intent.putExtra("KEY_PARAM_SHOP_ENTITY", entity);
                intent.putExtra("KEY_PARAM_NEEDS_REFRESH", true);
                // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing ShopActivity
                // instead of stacking another.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        }
    }

    public final void showProgressDialog() {
        if (progressDialog == null) {
            final Dialog dialog = LoadingDialogs.create(G());
            progressDialog = (LoadingDialogs.LoadingDialog) dialog;
            // If creation returns null, progressDialog stays null, nothing is shown, and the next
            // call tries again.
            if (dialog == null) {
                return;
            }
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public final boolean startLocationClient() {

        /*
         * 位置情報の取得許可が無い
         */
        if (!PermissionUtils.hasLocationPermission(G())) {
            // On API 23 and above, ACCESS_FINE_LOCATION is requested with request code 1, which r0
            // matches. Without permission this method always returns false.
            if (Build.VERSION.SDK_INT >= 23) {
                // 位置情報の権限を要求する
                final String[] permissions = {"android.permission.ACCESS_FINE_LOCATION"};
                if (C == null) {
                    throw new IllegalStateException("Fragment " + this + " not attached to Activity");
                }
                final androidx.fragment.app.v_2 fragmentManager = N();
                if (fragmentManager.x != null) {
                    final androidx.fragment.app.v_2.k_2 launchedInfo =
                            new androidx.fragment.app.v_2.k_2(this.o, 1);
                    fragmentManager.y_2.addLast(launchedInfo);
                    fragmentManager.x.a(permissions);
                } else {
                    Objects.requireNonNull(fragmentManager.p);
                }
            }

            return false;
        }

        // The client is built once and reused. stopLocationUpdates nulls it, so the next call
        // builds a new one.
        if (googleApiClient == null) {
            final e2.e_2.a_2 builder = new e2.e_2.a_2(J());
            builder.n.add(this);
            builder.o.add(this);
            builder.a((e2.a_2) z2.b_2.a);
            this.googleApiClient = (f2.j0_2) builder.b();
        }

        if (!googleApiClient.k()) {
            googleApiClient.a();
        }

        // CONNECT stays until the connection callback u0 sets CONNECTED.
        setState(LocationState.CONNECT);

        return true;
    }

    /**
     * 位置情報更新リクエスト<br>
     * Request location updates
     *
     * @return <code>true</code>:更新する<code>false</code>:更新しない
     */
    public final boolean requestLocationUpdates() {
        if (!PermissionUtils.hasLocationPermission(G())) {
            return false;
        }

        if (googleApiClient == null) {
            return false;
        }

        try {
            removeLocationUpdates();

            googleMap.e(this);

            u2.w mFusedLocationProviderApi = z2.b_2.b;
            f2.j0_2 mGoogleApiClient = this.googleApiClient;
            LocationRequest mLocationRequest = this.locationRequest;
            Objects.requireNonNull(mFusedLocationProviderApi);
            // The callbacks are tied to this thread's Looper, so the call must come from a thread
            // with a prepared Looper. new Handler() above uses the same thread.
            Looper mLooper = Looper.myLooper();

            g2.n_2.k(mLooper, "Calling thread must be a prepared Looper thread.");
            mGoogleApiClient.j(new u2.i0_2(mGoogleApiClient, mLocationRequest, this));

            /*
             * 位置情報取得タイムアウトを設定する
             */
            timeoutHandler = new Handler();
            timeoutRunnable = new Runnable() {

                @Override
                public void run() {
                    dismissProgressDialog();

                    if (parentFragment == null) {
                        Logger.warn("mParentFragment is null.");
                    } else {
                        parentFragment.showDialog(
                                R.string.shop_my_location_failed_message, new RefreshOnDismissListener(ShopLocationFragment.this));
                    }
                    stopLocationUpdates();

                    setState(LocationState.TIMEOUT);
                }
            };

            // After 15000 ms without a fix, the runnable shows the failure message, stops updates
            // and sets TIMEOUT. TIMEOUT counts as not busy, so searching is unblocked.
            timeoutHandler.postDelayed(timeoutRunnable, 15000L);
            // REQUEST keeps searches blocked until a fix or the timeout arrives.
            setState(LocationState.REQUEST);
        } catch (final SecurityException e) {
            Logger.error("" + e);
            return false;
        }

        // プログレスダイアログ表示
        showProgressDialog();

        return true;
    }

    /**
     * 位置情報更新終了<br>
     * Removal of location updates
     */
    public final void stopLocationUpdates() {

        if (googleApiClient == null) {
            return;
        }

        try {
            if (googleApiClient.k()) {
                u2.w mFusedLocationProviderApi = z2.b_2.b;
                f2.j0_2 mGoogleApiClient = this.googleApiClient;
                Objects.requireNonNull(mFusedLocationProviderApi);
                mGoogleApiClient.j(new u2.j0_2(mGoogleApiClient, this));

                this.googleApiClient.c();
            }

            this.googleApiClient.l(this);
            this.googleApiClient.i(this);
            // Nulling the client makes startLocationClient build a fresh one.
            // checkLocationSettings and requestLocationUpdates do nothing until then.
            this.googleApiClient = null;
        } catch (final Exception e) {
            e.toString();
        }
    }

    public final void removeLocationUpdates() {
        try {
            final a3.a_2 map = googleMap;
            Objects.requireNonNull(map);
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                map.a.f0();
            } catch (RemoteException e) {
                throw new r8(e);
            }
        } catch (SecurityException e) {
            Logger.error("" + e);
        }
    }

    /**
     * 近くの店舗を検索を表します。
     *
     * @param isNewSearch 新しい検索を行う場合はtrue
     */
    public final void searchNearbyShops(final boolean isNewSearch) {

        if (googleMap == null) {
            Logger.error("mGoogleMap is null.");
            return;
        }

        // 何かの処理中の場合は検索しない
        if (isStateBusy()) {
            return;
        }

        if (!parentFragment.getRequestManager().isRequesting()) {
            final a3.a_2 cameraPosition = googleMap;
            Objects.requireNonNull(cameraPosition);
            final CameraPosition position;
            try {
                position = cameraPosition.a.E();
            } catch (RemoteException e) {
                throw new r8(e);
            }
            // 新しい検索ではない場合は重複検索をチェック
            if (!isNewSearch) {
                boolean doUpdate = true;

                if (lastCameraPosition != null && lastProjection != null) {
                    // A zoom change always searches again. Otherwise the search runs only when the
                    // centre has moved farther than the last search radius. For example, with a
                    // last radius of 2,500 m, a pan of 1,800 m is skipped and a pan of 3,000 m
                    // searches.
                    if (position.zoom > 0f && position.zoom != lastCameraPosition.zoom) {
                        // if zoom is effective, do update
                    } else {
                        // check distance since last search
                        final double radius = getDistanceForWidth(lastProjection, lastCameraPosition.target,
                                getMapWidth());
                        final float[] distance = new float[1];
                        Location.distanceBetween(lastCameraPosition.target.latitude,
                                lastCameraPosition.target.longitude,
                                position.target.latitude, position.target.longitude,
                                distance);

                        doUpdate = distance[0] > radius;
                    }
                }

                if (!doUpdate) {
                    return;
                }
            }

            if (googleMap == null) {
                Logger.error("mGoogleMap is null.");
                return;
            } else if (parentFragment == null) {
                Logger.warn("mParentFragment is null.");
                return;
            }

            a3.d_2 mProjection;
            try {
                mProjection = new a3.d_2(googleMap.a.r0());
            } catch (RemoteException e) {
                throw new r8(e);
            }
            // The request radius is the distance from the centre to the map edge at the current
            // camera.
            final double radius = getDistanceForWidth(mProjection, position.target, getMapWidth());

            // The set stays empty unless gyomucaOnly is checked, in which case it holds 1.
            final Set<Long> userEventTypeIdSet = new HashSet<>();

            // gyomuca 加盟店のみ表示
            if (gyomucaOnly) {
                userEventTypeIdSet.add(1L);
            }

            final LatLng searchLocation = parentFragment.searchLocation = position.target;
            parentFragment.shopResultListener = this;
            final ArrayList<HttpRequestManager.RequestType> requestTypes = new ArrayList<>();
            requestTypes.add(HttpRequestManager.RequestType.SHOP_SEARCH);
            final HttpRequestManager requestManager = parentFragment.getRequestManager();
            requestManager.searchCondition = new ShopSearchCondition(searchLocation, radius, userEventTypeIdSet);
            // The position and projection are recorded only when the request was accepted. A
            // refused request therefore never suppresses the next distance check.
            if (requestManager.request(requestTypes)) {
                lastCameraPosition = position;
                lastProjection = mProjection;
            }
        } else {
            // 検索中の場合はリクエストを作成しない
            searchPending = true;
        }
    }

    @Override
    public final void o(final a3.a_2 map) {
        try {
            setupMap(map);
        } catch (final Exception e) {
            androidx.activity.result.a_2.h("", e);
        }
    }

    public final void setSearchControlsVisible(final boolean visibleDesired) {
        if (parentFragment == null) {
            Logger.warn("mParentFragment is null.");
        } else {
            final Button keywordSearchButton = (Button) parentFragment.P.findViewById(R.id.keywordSearchButton);
            final CheckBox gyomucaCheckBox = (CheckBox) parentFragment.P.findViewById(R.id.gyomucaAvailable);

            if (keywordSearchButton == null || gyomucaCheckBox == null) {
                Logger.error("View is null.");
            } else {
                if (visibleDesired) {
                    keywordSearchButton.setVisibility(View.VISIBLE);
                    gyomucaCheckBox.setVisibility(View.VISIBLE);

                    parentFragment.bindClickListener(keywordSearchButton, new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Taps are ignored while location is being resolved or when the parent
                            // is not in map mode.
                            if (isStateBusy()) {
                                // 取得中の場合はページ遷移させない
                                return;
                            }

                            // ViewMode が地図である場合のみ、処理を行う
                            if (parentFragment.viewMode != ShopSelectFragment.ViewMode.MAP) {
                                return;
                            }

                            pendingEntity = null;

                            final androidx.fragment.app.m next = new ShopKeywordSearchFragment();
                            next.N0(parentFragment, 1);
                            parentFragment.showFragment(next);
                        }
                    });
                    parentFragment.bindClickListener(gyomucaCheckBox, new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            gyomucaOnly = gyomucaCheckBox.isChecked();
                            // Passing true skips the zoom and distance check, so toggling the
                            // filter always searches.
                            searchNearbyShops(true);
                        }
                    });
                } else {
                    keywordSearchButton.setVisibility(View.GONE);
                    // Hiding also removes the click listeners, so hidden controls cannot start a
                    // search.
                    keywordSearchButton.setOnClickListener(null);
                    gyomucaCheckBox.setVisibility(View.GONE);
                    gyomucaCheckBox.setOnClickListener(null);
                }
            }
        }
    }

    @Override
    public final void j(final e2.i_2 result) {
        final z2.d_2 settingsResult = (z2.d_2) result;

        boolean handled;
        try {
            handled = handleResolution(settingsResult);
        } catch (final Exception e) {
            androidx.activity.result.a_2.h("", e);
            handled = false;
        }

        // An unhandled or failed resolution still leaves the map centred somewhere useful.
        if (!handled) {
            moveToCurrentLocation(googleMap, false);
        }
    }

    /**
     * Result resolver
     *
     * @param locationSettingsResult
     * @return true if resolution is attempted
     */
    public final boolean handleResolution(@NonNull final z2.d_2 locationSettingsResult) {
        final Status status = locationSettingsResult.k;
        if (status == null) {
            Logger.error("status is null.");
            return false;
        }

        boolean handled = false;

        final int statusCode = status.l;
        // 0, 6 and 8502 are the Play services codes for success, resolution required and settings
        // change unavailable. Any other code returns false, and the caller then centres the
        // camera.
        switch (statusCode) {
            // 成功
            case 0:
                handled = requestLocationUpdates();
                break;

            // 解決が必要
            case 6:
                // G() is cast to MainActivity, and its result for request code 1 comes back
                // through activeResultListener. The result is reported handled even when no
                // PendingIntent is present.
                try {
                    final MainActivity activity = (MainActivity) G();
                    // 位置設定変更ダイアログ結果の通知先の設定
                    activity.activeResultListener = this;

                    // 位置設定変更ダイアログを表示
                    final PendingIntent pendingIntent = status.n;
                    if (pendingIntent != null) {
                        g2.n_2.j(pendingIntent);
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1, null, 0, 0, 0);
                    }

                    handled = true;
                } catch (final IntentSender.SendIntentException e) {
                    Logger.error("" + e);
                }
                break;

            // 位置設定変更不可
            case 8502:
                // This state is not busy, so searching unblocks. The camera animates to the last
                // fix or DEFAULT_LOCATION.
                setState(LocationState.SETTINGS_CHANGE_UNAVAILABLE);
                removeLocationUpdates();
                googleMap.e(this);
                moveToCurrentLocation(googleMap, true);
                break;

            default:
                Logger.error("unknown statusCode:" + statusCode);
                break;
        }

        return handled;
    }

    public final boolean checkLocationSettings() {
        if (!PermissionUtils.hasLocationPermission(G())
                || googleApiClient == null) {
            return false;
        }

        try {

            // The request is rebuilt on each check. It uses high accuracy, 5 s updates, at most
            // one per second, and only after moving 10 m.
            this.createLocationRequest();
            final ArrayList<LocationRequest> requests = new ArrayList<>();
            if (locationRequest != null) {
                requests.add(locationRequest);
            }

            e4.e_2 mApi = z2.b_2.c;
            f2.j0_2 mGoogleApiClient = googleApiClient;
            final z2.c mLocationSettingRequest = new z2.c(requests, false, false);
            Objects.requireNonNull(mApi);
            mGoogleApiClient.g(new u2.v_2(mGoogleApiClient, mLocationSettingRequest)).g(this);
            // SETTING keeps searches blocked until the settings result reaches j.
            setState(LocationState.SETTING);
            return true;
        } catch (final Exception e) {
            androidx.activity.result.a_2.h("", e);
        }

        return false;
    }

    public final void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setSmallestDisplacement(10);
    }

    @Override
    public final void r0(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == 1) {
            boolean granted = false;
            if (Build.VERSION.SDK_INT >= 23) {
                // Permission counts as granted only when ACCESS_FINE_LOCATION appears with result
                // 0 (PERMISSION_GRANTED) and a matching grantResults entry exists. Below API 23 it
                // is always granted.
                if (!TextUtils.isEmpty("android.permission.ACCESS_FINE_LOCATION") && permissions != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        if ("android.permission.ACCESS_FINE_LOCATION".equals(permissions[i])) {
                            granted = i < grantResults.length && grantResults[i] == 0;
                            break;
                        }
                    }
                }
            } else {
                granted = true;
            }

            if (granted) {
                // Permission was granted, start location client
                startLocationClient();
            } else {
                // Permission denied
                setState(LocationState.DENY_PERMISSION);

                googleMap.e(this);

                moveToCurrentLocation(googleMap, true);
            }
        }
    }

    public enum LocationState {
        NONE,
        CONNECT,
        CONNECTED,
        SETTING,
        REQUEST,
        SUCCESS,
        TIMEOUT,
        DENY_PERMISSION,
        SETTINGS_CHANGE_UNAVAILABLE
    }
}
