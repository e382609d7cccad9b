/*
 * Shows shops on a Google map hosted inside a ShopSelectFragment, centres the camera on the device
 * position, and searches for shops around the camera whenever it stops moving. Starting location
 * runs as a chain of callbacks: a permission check and a GoogleApiClient connect, then a location
 * settings check, then fused location updates guarded by a 15-second timeout. state records the
 * step reached, and isStateBusy blocks every search until the chain reaches an end state. Each
 * search sends the camera centre and the visible half-width in meters to the parent's
 * HttpRequestManager, and updateMarkers applies the resulting place list to markerMap. Info
 * windows show the name and the distance from the latest fix, and tapping one opens the shop
 * detail screen.
 */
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.dialog.LoadingDialogs;
import app.http.HttpRequestManager;
import app.listener.StateListener;
import app.log.Logger;
import app.model.Place;
import app.util.PermissionUtils;
import app.util.ViewUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.SettingsApi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.NumberFormat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.MainActivity;
import jp.ralnetro.android.valuewallet.activity.ShopActivity;
import listener.ResultListener;

/**
 * 地図表示画面のフラグメント
 */
public final class ShopLocationFragment extends SupportMapFragment implements GoogleMap.OnCameraIdleListener,
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        ResultCallback<LocationSettingsResult>,
        StateListener,
        ShopSelectFragment.ShopResultListener,
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.InfoWindowAdapter,
        ResultListener {

    /**
     * Camera target used whenever no fix is held. getCurrentLatLng returns it, so the first
     * setupMap move and every fallback move land here until a location arrives.
     */
    public static final LatLng DEFAULT_LOCATION = new LatLng(34.7634901, 134.8429683);

    /**
     * True only when onCreate ran without saved state. setupMap consumes it once to make the first
     * camera move and start the location client, so a recreated fragment skips both.
     */
    public boolean needsInitialMove;

    /**
     * 親フラグメントのインスタンス
     */
    public ShopSelectFragment parentFragment = null;

    /**
     * GoogleMap オブジェクト
     */
    public GoogleMap googleMap = null;

    /**
     * Rebuilt by createLocationRequest on every settings check, and the same object is later
     * handed to the fused provider by requestLocationUpdates.
     */
    public LocationRequest locationRequest = null;

    /**
     * GoogleApiClient のインスタンス
     */
    public GoogleApiClient googleApiClient = null;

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

    /**
     * The location flow normally runs NONE, then CONNECT (startLocationClient), CONNECTED
     * (onConnected), SETTING (checkLocationSettings), REQUEST (requestLocationUpdates), and ends
     * in SUCCESS or TIMEOUT. DENY_PERMISSION and SETTINGS_CHANGE_UNAVAILABLE are the other end
     * states.
     */
    public LocationState state = LocationState.NONE;

    /**
     * 地図上のマーカーを管理するマップ
     */
    public final LinkedHashMap<Long, Marker> markerMap = new LinkedHashMap<>();
    /**
     * Created lazily by showProgressDialog and set back to null by dismissProgressDialog, so the
     * next location request builds a fresh dialog.
     */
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
    public Projection lastProjection = null;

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
        // NONE counts as busy, so no search runs until the location flow has reached SUCCESS,
        // TIMEOUT, DENY_PERMISSION or SETTINGS_CHANGE_UNAVAILABLE.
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
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a ShopSelectFragment parent, onCreate stops here and getMapAsync is never
        // called, so setupMap, the markers and the location flow never start.
        if ((parentFragment = (ShopSelectFragment) getParentFragment()) == null) {
            return;
        }

        this.needsInitialMove = savedInstanceState == null;

        // 地図の準備完了時に通知を受ける
        getMapAsync(this);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup group, final Bundle bundle) {
        return super.onCreateView(inflater, group, bundle);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Map mode hides the parent's navigation and shows the keyword button and the filter
        // checkbox; onStop hides them again.
        if (parentFragment != null) {
            parentFragment.setNavigationVisible(false);
        }

        this.setSearchControlsVisible(true);

        try {
            // A pending place is centred without animation. updateMarkers later opens its info
            // window if that place appears in a result.
            if (pendingEntity != null) {
                moveCamera(googleMap, false, pendingEntity.toLatLng());
            }
        } catch (final Exception e) {
            // A failure while centring is logged so that onStart still completes.
            Logger.error("" + e);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // CONNECTED at this point means onConnected set it but the settings check did not start,
        // for example while detached or without permission. The check is retried here.
        switch (state) {
            case CONNECTED:
                checkLocationSettings();
                break;

            default:
                break;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        setSearchControlsVisible(false);

        // Because the pending place is cleared here, it must be set again before the next onStart
        // for it to be centred or highlighted.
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
    public final void onDestroy() {
        dismissProgressDialog();

        // The pending timeout is removed before the client is stopped, so the failure dialog
        // cannot fire on a destroyed fragment.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutHandler = null;
        }
        stopLocationUpdates();

        final FragmentActivity activity = getActivity();
        // Clears the forwarding target that handleResolution set, so a later settings-dialog
        // result is not delivered to this destroyed fragment.
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.activeResultListener = null;
        }

        super.onDestroy();
    }

    /**
     * Failures are ignored, so state stays CONNECT and searches remain blocked.
     */
    @Override
    public final void onConnectionFailed(@NonNull final ConnectionResult arg0) {
    }

    @Override
    public final void onConnectionSuspended(final int arg0) {
    }

    @Override
    public final void onConnected(@Nullable final Bundle bundle) {
        // Set before the isAdded check so that onResume can see CONNECTED and retry the settings
        // check once the fragment is attached.
        setState(LocationState.CONNECTED);

        if (!isAdded()) {
            return;
        }
        // When the check cannot start (no permission or no client), the camera jumps straight to
        // the last fix or DEFAULT_LOCATION.
        if (!checkLocationSettings()) {
            moveToCurrentLocation(googleMap, false);
        }
    }

    public final void moveToCurrentLocation(final GoogleMap map, final boolean animate) {
        moveCamera(map, animate, getCurrentLatLng());
    }

    public final void moveCamera(final GoogleMap map, final boolean animate, final LatLng latLng) {

        // A null map or target is logged and ignored. Otherwise calculateZoom picks a zoom at
        // which about 5 km is visible on each side of the target.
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
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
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
        // lastLocation is written under the same lock in onLocationChanged, so it is read once
        // under it. Without a fix, DEFAULT_LOCATION is returned.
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
    public final void onLocationChanged(final Location location) {
        // Null fixes are dropped without changing state.
        if (location == null) {
            return;
        }

        // Every fix is kept, even after SUCCESS, so info windows measure distance from the newest
        // position.
        synchronized (this) {
            this.lastLocation = location;
        }

        // Only the first fix after leaving SUCCESS does the one-time work below. With updates
        // every 5 s in REQUEST, the first fix closes the dialog, cancels the timeout and animates
        // the camera, and later fixes return here.
        if (this.state == LocationState.SUCCESS) {
            return;
        }
        setState(LocationState.SUCCESS);

        this.dismissProgressDialog();

        /*
         * タイムアウト処理を中止する
         */
        if (timeoutHandler != null) {
            // Removing the runnable stops the timeout from showing the failure message and calling
            // stopLocationUpdates after a fix has already arrived.
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutHandler = null;
        }

        try {
            final double lat = location.getLatitude();
            final double lng = location.getLongitude();
            if (googleMap != null) {
                final LatLng cameraLatLng = new LatLng(lat, lng);
                final float zoom = calculateZoom(cameraLatLng.latitude);
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraLatLng, zoom));
            }
        } catch (final Exception e) {
            Logger.error("" + e);
        }
    }

    /**
     * 指定した座標が地図上に占める半径に基づいてズームレベルを計算します。
     *
     * @param latitude 座標の緯度
     * @return ズームレベルを返します。
     */
    public final float calculateZoom(final double latitude) {

        // This value is returned when the computed zoom exceeds 21.
        float result = 21.0f;

        try {
            final WindowManager wm = ((WindowManager) getActivity().getSystemService(
                    Context.WINDOW_SERVICE));
            final DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            final float scale = metrics.density;
            // Meters on the ground per display pixel at zoom 0: the equatorial circumference of
            // the Web Mercator formula, shrunk by cos(latitude), divided by a 256-pixel tile
            // scaled by density. At latitude 0 with density 2.0, this gives 40075016.69 / 512 ≈
            // 78271.5 m per pixel.
            double pixelDistance = Math.abs(Math.cos(latitude * Math.PI / 180.0)) * 40075016.68557849 / (scale * 256.0f);

            // 表示範囲
            final double searchRadius = getMapWidth() / 2.0 * pixelDistance;

            // 表示範囲が 5000 付近になるズームレベルを探す
            float zoom;
            // The coarse pass raises the zoom in whole steps while the half-width is still over
            // 5000 m. Continuing the example, 42,266,600 / 2^13 ≈ 5159 is still above 5000, but
            // 2^14 gives ≈ 2580, so this loop ends at 14.
            for (zoom = 2.0f; 5000.0d < searchRadius / Math.pow(2.0, zoom); zoom += 1.0f) {
            }
            // The fine pass steps back by 0.1 until the half-width is at least 5000 m. In the
            // example, the value climbs from ≈ 2580 at zoom 14 and passes 5000 near zoom 13.0, so
            // the result is about 13.
            for (; 5000.0d > searchRadius / Math.pow(2.0, zoom); zoom -= 0.1f) {
            }

            // 縮尺率は2以上21以下にする
            if (!(zoom > 21.0f)) {
                // A result above 21 keeps the initial 21, and anything below 2 is raised to 2.
                result = zoom < 2.0f ? 2.0f : zoom;
            }

        } catch (final Exception e) {
            Logger.error("" + e);
            // Any failure, for example getActivity() being null while detached, yields a fixed
            // zoom of 12.
            result = 12.0f;
        }
        return result;
    }

    public final int getMapWidth() {
        // Uses the laid-out view width. Before layout, or without a view, the width is 0, so the
        // full physical screen width from ViewUtils is used instead. The result is 0 only if there
        // is no activity either.
        int result = 0;

        final View view = getView();
        if (view != null) {
            result = view.getWidth();
        }

        if (result == 0) {
            final Context context = getActivity();
            if (context != null) {
                final Point size = ViewUtils.getRealScreenSize(context.getApplicationContext());
                result = size.x;
            }
        }
        return result;
    }

    /**
     * Returns the ground distance, in whole meters, from baseLatLng to the point half of width
     * pixels to its right under the given projection. When width is the map width, this is the
     * centre-to-edge radius. A null projection returns 0. For a width of 1080, the point moves 540
     * px; if it lies 2000.4 m away, the result is 2000.
     */
    public final double getDistanceForWidth(@Nullable final Projection mProjection,
                                            final LatLng baseLatLng, final int width) {
        double result = 0;
        if (mProjection == null) {
            Logger.error("projection is null.");
        } else {
            Objects.requireNonNull(baseLatLng, "null reference");

            // 画面上の指定された距離離れた位置を取得する
            // Get the location of the screen specified a distance apart
            final Point original = mProjection.toScreenLocation(baseLatLng);
            // Integer division drops the half pixel of an odd width; for example, 1081 moves 540
            // px.
            original.x += width / 2;
            final LatLng target = mProjection.fromScreenLocation(original);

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
    public final void setupMap(@NonNull final GoogleMap map) {
        // Stored first because requestLocationUpdates, handleResolution, moveCamera and the marker
        // code all read the field rather than the parameter.
        googleMap = map;

        final UiSettings mUiSettings = map.getUiSettings();
        Objects.requireNonNull(mUiSettings);
        // The original setter and its constant are not recoverable; this one keeps the default.
        mUiSettings.setMyLocationButtonEnabled(true);

        if (googleMap != null) {
            final View view = getView();
            if (view != null) {
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    try {
                        final View targetView = view.findViewWithTag("GoogleMapMyLocationButton");
                        ViewGroup parent = (ViewGroup) targetView.getParent();
                        // Posting to the parent of the view tagged as the my-location button runs
                        // the layout change after the current layout pass. Any exception, such as
                        // the tag not being found, is swallowed and setup continues.
                        parent.post(new LayoutFixRunnable(activity, parent));
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }
        }

        // Because getInfoWindow returns null, the map draws its default frame around the view
        // returned by getInfoContents.
        map.setInfoWindowAdapter(this);
        map.setOnInfoWindowClickListener(this);

        if (this.needsInitialMove) {
            this.needsInitialMove = false;

            // Before any fix, getCurrentLatLng gives the last fix or DEFAULT_LOCATION, shown at
            // zoom 6. onLocationChanged or the settings result re-centres the camera later.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(getCurrentLatLng(), 6.0f));
            // When the location client cannot start (no permission yet), an empty listener was set
            // on the map instead; an empty listener acts as none, so nothing more is done here.
            startLocationClient();
        }

        final GoogleMap currentMap = googleMap;
        Objects.requireNonNull(currentMap);
        // Attached last, so every camera stop from now on calls searchNearbyShops(false).
        currentMap.setOnCameraIdleListener(this);
    }

    public final void updateMarkers(final boolean updated,
                                    @Nullable final List<Place> shopEntityList) {
        // A false flag means no new result. Clearing the baseline lets the next idle search run
        // without the distance check.
        if (!updated) {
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
        // A copy of the keys, so entries can be removed from markerMap while iterating.
        shopMarkers.addAll(this.markerMap.keySet());

        // ShopEntity セットに含まれていないマーカーは消す
        for (final Long marker : shopMarkers) {
            boolean isFound = false;
            if (shopEntityList != null) {
                for (final Place entity : shopEntityList) {
                    if (entity.shopId == marker) {
                        isFound = true;
                        break;
                    }
                }
            }
            if (!isFound) {
                final Marker markerToRemove = this.markerMap
                        .get(marker);
                Objects.requireNonNull(markerToRemove);
                markerToRemove.remove();
                this.markerMap.remove(marker);
            }
        }

        // 店舗リストが無ければ終了
        if (shopEntityList == null) {
            return;
        }

        // Markers for ids that are still present are reused, so only new ids are added; in the
        // example above, only 4 is added.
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
            final boolean doHighlight = (pendingEntity != null && pendingEntity.shopId == entity.shopId);

            if (doHighlight) {
                pendingEntity = null;
            }

            final GoogleMap map = googleMap;
            try {
                // 地図上にすでにマーカーが表示されていない場合、マーカーを追加する
                Marker marker = this.markerMap.get(entity.shopId);

                if (marker == null) {

                    final MarkerOptions markerOption = new MarkerOptions();
                    final LatLng latLng = entity.toLatLng();
                    if (latLng == null) {
                        throw new IllegalArgumentException(
                                "latlng cannot be null - a position is required.");
                    }
                    markerOption.position(latLng);
                    markerOption.title(entity.name);
                    markerOption.icon(BitmapDescriptorFactory.defaultMarker());
                    marker = map.addMarker(markerOption);
                    Objects.requireNonNull(marker);
                    // The Place stored as the tag is what getEntityFromMarker reads back for the
                    // info window and the detail screen.
                    marker.setTag(entity);
                    this.markerMap.put(entity.shopId, marker);
                }

                if (doHighlight) {
                    marker.showInfoWindow();
                }

            } catch (final Exception e) {
                // A failure for one place is logged and the loop moves on to the next.
                Logger.error("" + e);
            }
        }

        // Cleared even when no match arrived, so a pending highlight applies to only one result.
        pendingEntity = null;

        // A search requested while a request was still in flight is replayed now as a non-forced
        // search, so the distance check can still skip it.
        if (searchPending) {
            searchPending = false;
            searchNearbyShops(false);
        }
    }

    public final Place getEntityFromMarker(@NonNull final Marker marker) {
        // Returns null for a marker without a tag. A tag of another type throws
        // ClassCastException, which is logged and also yields null.
        try {
            Object tag;
            tag = marker.getTag();
            if (tag != null) {
                return (Place) tag;
            }
        } catch (Exception e) {
            Logger.error("" + e);
        }
        return null;
    }

    /**
     * マーカーの店舗名と現在地からの距離を表示するビューを作成します。
     *
     * @param marker 対象のマーカー
     * @return 作成したビュー、作成できない場合は null
     */
    public final View createInfoView(final Marker marker) {
        final Place entity = getEntityFromMarker(marker);
        if (entity == null) {
            return null;
        }
        final View view = getLayoutInflater().inflate(R.layout.view_map_info_window, null);
        if (view == null) {
            return null;
        }
        ((TextView) view.findViewById(R.id.shopName)).setText(entity.name);
        final TextView distanceView = (TextView) view.findViewById(R.id.distance);

        final Location location;
        // Read under the same lock that onLocationChanged writes with.
        synchronized (this) {
            location = lastLocation;
        }
        if (location != null) {
            final LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            final LatLng markerLatLng = marker.getPosition();
            final float[] distance = new float[1];
            Location.distanceBetween(markerLatLng.latitude, markerLatLng.longitude,
                    currentLatLng.latitude, currentLatLng.longitude, distance);
            final float meters = distance[0];

            // 1km 未満はメートル、それ以上はキロメートルで表示する
            distanceView.setText(meters < 1000.0f
                    ? getString(R.string.shop_my_location_shop_distance, formatDecimal(Float.valueOf(meters), 0))
                    + getString(R.string.label_unit_meters)
                    : getString(R.string.shop_my_location_shop_distance, formatDecimal(Float.valueOf(meters / 1000.0f), 1))
                    + getString(R.string.label_unit_kilometers));
            distanceView.setVisibility(View.VISIBLE);
        } else {
            // With no fix yet, the distance row is hidden and only the name is shown.
            distanceView.setVisibility(View.GONE);
        }
        return view;
    }

    public final void openShopDetail(@NonNull final Marker marker) {

        // Skipped when detached, because getActivity() would then be null.
        if (!isAdded()) {
            return;
        }

        final Place entity = this.getEntityFromMarker(marker);
        if (entity != null) {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                final Intent intent = new Intent(activity.getApplicationContext(), ShopActivity.class);
                intent.putExtra("BUNDLE_KEY_START_SCREEN_TYPE", ShopActivity.ScreenType.SHOP);
                intent.putExtra("KEY_PARAM_SHOP_ENTITY", entity);
                intent.putExtra("KEY_PARAM_NEEDS_REFRESH", true);
                // With CLEAR_TOP, any activities above an existing ShopActivity in the task are
                // closed before it receives this intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        }
    }

    public final void showProgressDialog() {
        // One dialog is reused. If LoadingDialogs.create returns null, nothing is shown and the
        // field stays null, so the next call tries again.
        if (progressDialog == null) {
            final Dialog dialog = LoadingDialogs.create(getActivity());
            progressDialog = (LoadingDialogs.LoadingDialog) dialog;
            if (dialog == null) {
                return;
            }
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Returns true once a connect has been requested; the outcome arrives later through
     * onConnected or onConnectionFailed. The client is built once and reused until
     * stopLocationUpdates sets it to null.
     */
    public final boolean startLocationClient() {

        /*
         * 位置情報の取得許可が無い
         */
        if (!PermissionUtils.hasLocationPermission(getActivity())) {
            // On API 23 and above, ACCESS_FINE_LOCATION is requested with request code 1, which
            // onRequestPermissionsResult matches. Without permission this method always returns false.
            if (Build.VERSION.SDK_INT >= 23) {
                // 位置情報の権限を要求する
                final String[] permissions = {"android.permission.ACCESS_FINE_LOCATION"};
                // The answer arrives in onRequestPermissionsResult, which calls this method again
                // if permission is granted. Below API 23 without permission, nothing is requested
                // and state stays NONE.
                requestPermissions(permissions, 1);
            }

            return false;
        }

        if (googleApiClient == null) {
            final GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getContext());
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            builder.addApi(LocationServices.API);
            this.googleApiClient = builder.build();
        }

        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        }

        // CONNECT stays until the connection callback onConnected sets CONNECTED.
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
        // Returns false without permission or a client. handleResolution then reports the result
        // as unhandled, and onResult moves the camera to the last or default location.
        if (!PermissionUtils.hasLocationPermission(getActivity())) {
            return false;
        }

        if (googleApiClient == null) {
            return false;
        }

        try {
            // Turns on the map's own location layer and button, which the permission check above
            // allows.
            enableMyLocation();

            googleMap.setOnMyLocationButtonClickListener(this);

            FusedLocationProviderApi mFusedLocationProviderApi = LocationServices.FusedLocationApi;
            GoogleApiClient mGoogleApiClient = this.googleApiClient;
            LocationRequest mLocationRequest = this.locationRequest;
            Objects.requireNonNull(mFusedLocationProviderApi);
            // Updates are delivered on the looper of the calling thread, the same looper the
            // Handler below is bound to, so the fix and the timeout never run at the same time.
            Looper mLooper = Looper.myLooper();

            mFusedLocationProviderApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this, mLooper);

            /*
             * 位置情報取得タイムアウトを設定する
             */
            timeoutHandler = new Handler();
            // Runs if no fix arrives within 15000 ms. It closes the dialog, shows the failure
            // message through the parent, stops updates and disconnects, then sets TIMEOUT, which
            // unblocks searches.
            timeoutRunnable = new Runnable() {

                @Override
                public void run() {
                    dismissProgressDialog();

                    if (parentFragment == null) {
                        Logger.warn("mParentFragment is null.");
                    } else {
                        parentFragment.showMessageDialog(
                                R.string.shop_my_location_failed_message, new CurrentLocationDismissListener(ShopLocationFragment.this));
                    }
                    stopLocationUpdates();

                    setState(LocationState.TIMEOUT);
                }
            };

            timeoutHandler.postDelayed(timeoutRunnable, 15000L);
            // REQUEST is set only after registration succeeds. A SecurityException returns false
            // without changing state or showing the dialog.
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

        // Without a client there is nothing to release.
        if (googleApiClient == null) {
            return;
        }

        try {
            if (googleApiClient.isConnected()) {
                FusedLocationProviderApi mFusedLocationProviderApi = LocationServices.FusedLocationApi;
                GoogleApiClient mGoogleApiClient = this.googleApiClient;
                Objects.requireNonNull(mFusedLocationProviderApi);
                mFusedLocationProviderApi.removeLocationUpdates(mGoogleApiClient, this);

                // Disconnecting and then setting the field to null makes the next
                // startLocationClient build a fresh client.
                this.googleApiClient.disconnect();
            }

            // Unregistering even when not connected keeps a client that is still connecting from
            // calling onConnected on this fragment.
            this.googleApiClient.unregisterConnectionCallbacks(this);
            this.googleApiClient.unregisterConnectionFailedListener(this);
            this.googleApiClient = null;
        } catch (final Exception e) {
            // Exceptions during release are ignored.
            e.toString();
        }
    }

    public final void enableMyLocation() {
        try {
            final GoogleMap map = googleMap;
            Objects.requireNonNull(map);
            map.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            // Only a SecurityException is caught here; it is logged and the location layer stays
            // off.
            Logger.error("" + e);
        }
    }

    /**
     * 近くの店舗を検索を表します。
     *
     * @param isNewSearch 新しい検索を行う場合はtrue
     */
    public final void searchNearbyShops(final boolean isNewSearch) {

        // A request that is already in flight turns this call into searchPending. Otherwise a
        // non-forced call is skipped when the camera has not zoomed and has moved no more than the
        // previous half-width.
        if (googleMap == null) {
            Logger.error("mGoogleMap is null.");
            return;
        }

        // 何かの処理中の場合は検索しない
        if (isStateBusy()) {
            return;
        }

        if (!parentFragment.getRequestManager().hasPendingRequests()) {
            final GoogleMap map = googleMap;
            Objects.requireNonNull(map);
            final CameraPosition position;
            position = map.getCameraPosition();
            // 新しい検索ではない場合は重複検索をチェック
            if (!isNewSearch) {
                boolean doUpdate = true;

                if (lastCameraPosition != null && lastProjection != null) {
                    // A change to a positive zoom always searches; the empty branch leaves
                    // doUpdate true.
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

                        // For example, with a previous half-width of 2000 m, a 1500 m pan is
                        // skipped and a 2500 m pan searches.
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

            Projection mProjection;
            mProjection = googleMap.getProjection();
            // The current centre-to-edge distance in meters becomes the search radius.
            final double radius = getDistanceForWidth(mProjection, position.target, getMapWidth());

            final Set<Long> paymentServiceIds = new HashSet<>();

            // gyomuca 加盟店のみ表示
            if (gyomucaOnly) {
                // The filter set is empty unless the checkbox is checked, in which case it holds
                // only the id 1.
                paymentServiceIds.add(1L);
            }

            // The centre is also stored on the parent, and the parent's listener is pointed here
            // for the response.
            final LatLng searchLocation = parentFragment.searchLocation = position.target;
            parentFragment.listener = this;
            final ArrayList<HttpRequestManager.RequestType> requestTypes = new ArrayList<>();
            requestTypes.add(HttpRequestManager.RequestType.SHOP_SEARCH);
            final HttpRequestManager requestManager = parentFragment.getRequestManager();
            requestManager.locationInfo = new ShopMapQuery(searchLocation, radius, paymentServiceIds);
            // The baseline is recorded only when the requests actually start, so a failed start
            // does not suppress the next idle search.
            if (requestManager.startRequests(requestTypes)) {
                lastCameraPosition = position;
                lastProjection = mProjection;
            }
        } else {
            // 検索中の場合はリクエストを作成しない
            searchPending = true;
        }
    }

    @Override
    public final void onMapReady(@NonNull final GoogleMap map) {
        try {
            // Setup failures are logged so the map callback does not crash, and the map may then
            // be only partly set up.
            setupMap(map);
        } catch (final Exception e) {
            Logger.error("" + e);
        }
    }

    public final void setSearchControlsVisible(final boolean visibleDesired) {
        if (parentFragment == null) {
            Logger.warn("mParentFragment is null.");
        } else {
            // Both views are looked up in the parent's view. A missing view is logged and leaves
            // the controls unchanged.
            final Button keywordSearchButton = (Button) parentFragment.getView().findViewById(R.id.keywordSearchButton);
            final CheckBox gyomucaCheckBox = (CheckBox) parentFragment.getView().findViewById(R.id.gyomucaAvailable);

            if (keywordSearchButton == null || gyomucaCheckBox == null) {
                Logger.error("View is null.");
            } else {
                if (visibleDesired) {
                    keywordSearchButton.setVisibility(View.VISIBLE);
                    gyomucaCheckBox.setVisibility(View.VISIBLE);

                    parentFragment.setClickListener(keywordSearchButton, new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Taps are ignored while the location flow is busy or while the parent
                            // is not in MAP mode.
                            if (isStateBusy()) {
                                // 取得中の場合はページ遷移させない
                                return;
                            }

                            // ViewMode が地図である場合のみ、処理を行う
                            if (parentFragment.viewMode != ShopSelectFragment.ViewMode.MAP) {
                                return;
                            }

                            pendingEntity = null;

                            final Fragment next = new ShopKeywordSearchFragment();
                            // Results of the keyword search go to the parent with request code 1,
                            // not to this fragment.
                            next.setTargetFragment(parentFragment, 1);
                            parentFragment.showFragment(next);
                        }
                    });
                    parentFragment.setClickListener(gyomucaCheckBox, new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // A forced search bypasses the distance check but still respects the
                            // busy state and any in-flight request.
                            gyomucaOnly = gyomucaCheckBox.isChecked();
                            searchNearbyShops(true);
                        }
                    });
                } else {
                    keywordSearchButton.setVisibility(View.GONE);
                    // Hiding removes the listeners directly on the views, so hidden controls
                    // cannot react.
                    keywordSearchButton.setOnClickListener(null);
                    gyomucaCheckBox.setVisibility(View.GONE);
                    gyomucaCheckBox.setOnClickListener(null);
                }
            }
        }
    }

    @Override
    public final void onResult(@NonNull final LocationSettingsResult result) {
        final LocationSettingsResult settingsResult = result;

        boolean handled;
        try {
            // An exception from handleResolution is treated like an unhandled result.
            handled = handleResolution(settingsResult);
        } catch (final Exception e) {
            Logger.error("" + e);
            handled = false;
        }

        if (!handled) {
            // When nothing else moves the camera, it is moved here to the last fix or
            // DEFAULT_LOCATION.
            moveToCurrentLocation(googleMap, false);
        }
    }

    /**
     * Result resolver
     *
     * @param locationSettingsResult
     * @return true if resolution is attempted
     */
    public final boolean handleResolution(@NonNull final LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        if (status == null) {
            Logger.error("status is null.");
            return false;
        }

        boolean handled = false;

        final int statusCode = status.getStatusCode();
        // 0, 6 and 8502 are the success, resolution-required and settings-change-unavailable codes
        // of the location settings API.
        switch (statusCode) {
            // 成功
            case 0:
                // handled is true only if updates were actually requested.
                handled = requestLocationUpdates();
                break;

            // 解決が必要
            case 6:
                // getActivity() is cast to MainActivity, and its result for request code 1 comes back
                // through activeResultListener. The result is reported handled even when no
                // PendingIntent is present.
                try {
                    final MainActivity activity = (MainActivity) getActivity();
                    // 位置設定変更ダイアログ結果の通知先の設定
                    activity.activeResultListener = this;

                    // 位置設定変更ダイアログを表示
                    final PendingIntent pendingIntent = status.getResolution();
                    if (pendingIntent != null) {
                        // The dialog result returns to MainActivity with request code 1. Without a
                        // PendingIntent, nothing is shown.
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1, null, 0, 0, 0);
                    }

                    handled = true;
                } catch (final IntentSender.SendIntentException e) {
                    Logger.error("" + e);
                }
                break;

            // 位置設定変更不可
            case 8502:
                // The settings cannot be changed, so the location layer is shown with whatever fix
                // exists and the camera animates to it. This state also unblocks searches.
                setState(LocationState.SETTINGS_CHANGE_UNAVAILABLE);
                enableMyLocation();
                googleMap.setOnMyLocationButtonClickListener(this);
                moveToCurrentLocation(googleMap, true);
                break;

            default:
                // Unknown codes leave handled false and leave the state unchanged.
                Logger.error("unknown statusCode:" + statusCode);
                break;
        }

        return handled;
    }

    public final boolean checkLocationSettings() {
        if (!PermissionUtils.hasLocationPermission(getActivity())
                || googleApiClient == null) {
            // No permission or no client means no asynchronous check, and the caller falls back to
            // a camera move.
            return false;
        }

        try {

            this.createLocationRequest();
            final ArrayList<LocationRequest> requests = new ArrayList<>();
            // Never null right after createLocationRequest, so the request list always has one
            // element.
            if (locationRequest != null) {
                requests.add(locationRequest);
            }

            SettingsApi mApi = LocationServices.SettingsApi;
            GoogleApiClient mGoogleApiClient = googleApiClient;
            final LocationSettingsRequest mLocationSettingRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(requests).build();
            Objects.requireNonNull(mApi);
            // The result arrives asynchronously in onResult.
            mApi.checkLocationSettings(mGoogleApiClient, mLocationSettingRequest).setResultCallback(this);
            // SETTING keeps searches blocked until the settings result reaches onResult.
            setState(LocationState.SETTING);
            return true;
        } catch (final Exception e) {
            Logger.error("" + e);
        }

        return false;
    }

    public final void createLocationRequest() {
        // Asks for high-accuracy fixes every 5000 ms, accepting them as often as every 1000 ms,
        // and only after at least 10 m of movement.
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setSmallestDisplacement(10);
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // Code 1 is the one startLocationClient uses.
        if (requestCode == 1) {
            boolean granted = false;
            if (Build.VERSION.SDK_INT >= 23) {
                if (!TextUtils.isEmpty("android.permission.ACCESS_FINE_LOCATION") && permissions != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        if ("android.permission.ACCESS_FINE_LOCATION".equals(permissions[i])) {
                            // 0 is the granted result. Only the fine-location entry counts; if it
                            // is absent, the request is treated as denied. The bounds check avoids
                            // reading past a shorter result array.
                            granted = i < grantResults.length && grantResults[i] == 0;
                            break;
                        }
                    }
                }
            } else {
                // Runtime permissions do not exist below API 23, so the request is treated as
                // granted.
                granted = true;
            }

            if (granted) {
                // Permission was granted, start location client
                startLocationClient();
            } else {
                // Permission denied
                setState(LocationState.DENY_PERMISSION);

                googleMap.setOnMyLocationButtonClickListener(this);

                moveToCurrentLocation(googleMap, true);
            }
        }
    }

    @Override
    public final void onCameraIdle() {
        // Not forced, so pans smaller than the previous half-width at the same zoom start no
        // search.
        searchNearbyShops(false);
    }

    @Override
    public final View getInfoWindow(@NonNull final Marker marker) {
        // Returning null keeps the default frame and uses getInfoContents for the body.
        return null;
    }

    @Override
    public final View getInfoContents(@NonNull final Marker marker) {
        return createInfoView(marker);
    }

    @Override
    public final void onInfoWindowClick(@NonNull final Marker marker) {
        openShopDetail(marker);
    }

    /**
     * The body of this callback is not recoverable; returning false keeps the default, which moves
     * the camera to the current location.
     */
    @Override
    public final boolean onMyLocationButtonClick() {
        return false;
    }

    /**
     * 数値を指定した小数桁数で表示用の文字列にします。
     */
    public static String formatDecimal(final Object value, final int digits) {
        // Uses the default locale's separators with exactly digits decimals. For example, 1.234
        // with 1 digit gives 1.2, and 850.6 with 0 digits gives 851.
        final NumberFormat format = NumberFormat.getNumberInstance();
        format.setMinimumFractionDigits(digits);
        format.setMaximumFractionDigits(digits);
        return format.format(value);
    }

    /**
     * Declared in the order the location flow moves through its steps; the last four are end
     * states in which isStateBusy returns false.
     */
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
