/*
 * Stand-in for Google Play services' map renderer (test class path only): an in-memory map behind
 * the public GoogleMap, answering the delegate calls the app makes. It holds the camera, a Web
 * Mercator projection over the map view's size, the markers with their tags, the info window and
 * the listeners the app sets; nothing is drawn. Camera moves take effect at once and then report
 * "camera idle" on the main looper, as a finished move does on a device. Any call the app does not
 * make throws UnsupportedOperationException.
 * Tests reach it through StubMap.of(googleMap) to do what a user does on a map: tap a marker, tap
 * its info window, drag the map.
 */
package stub.host;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzab;
import com.google.android.gms.maps.internal.zzh;
import com.google.android.gms.maps.internal.zzn;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

public final class StubMap {

    /** The maps handed out, for the tests. */
    private static final Map<GoogleMap, StubMap> MAPS = new WeakHashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Supplier<View> view;
    private final GoogleMap googleMap;
    private final List<MarkerState> markers = new ArrayList<>();
    private final Map<String, Object> uiSettings = new HashMap<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private boolean myLocationEnabled;
    // The library's wrappers around the app's listeners (names as in play-services-maps 17.0.0):
    // zzn calls OnCameraIdleListener; zzh calls InfoWindowAdapter (zzh getInfoWindow, zzi
    // getInfoContents); zzab calls OnInfoWindowClickListener (zze).
    private zzn cameraIdleListener;
    private zzh infoWindowAdapter;
    private zzab infoWindowClickListener;
    private Object myLocationButtonListener;
    private MarkerState infoWindowMarker;
    private View infoWindow;

    private StubMap(Supplier<View> view) {
        this.view = view;
        this.googleMap = new GoogleMap(proxy(IGoogleMapDelegate.class, this::onMapCall));
    }

    /** A new map over the view that shows it; also readies the factories, as MapsInitializer does. */
    static GoogleMap create(Supplier<View> view) {
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (method, args) -> {
            if (method.getName().equals("newLatLngZoom")) {
                return ObjectWrapper.wrap(new CameraPosition((LatLng) args[0], (Float) args[1], 0f, 0f));
            }
            throw unsupported(method);
        }));
        // zze.zzi() is BitmapDescriptorFactory.defaultMarker().
        BitmapDescriptorFactory.zza(proxy(zze.class, (method, args) -> {
            if (method.getName().equals("zzi") && args == null) {
                return ObjectWrapper.wrap("default marker");
            }
            throw unsupported(method);
        }));
        StubMap map = new StubMap(view);
        MAPS.put(map.googleMap, map);
        return map.googleMap;
    }

    /** The in-memory map shown in a view (a map fragment's view or a MapView). */
    public static StubMap in(View shown) {
        for (StubMap map : MAPS.values()) {
            if (map.view.get() == shown) {
                return map;
            }
        }
        throw new IllegalArgumentException("no map of the stand-in is shown in " + shown);
    }

    /** The in-memory map behind a GoogleMap the stand-in handed out. */
    public static StubMap of(GoogleMap googleMap) {
        StubMap map = MAPS.get(googleMap);
        if (map == null) {
            throw new IllegalArgumentException("not a map of the stand-in: " + googleMap);
        }
        return map;
    }

    public CameraPosition camera() {
        return camera;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> markers() {
        List<Marker> list = new ArrayList<>();
        for (MarkerState state : markers) {
            list.add(new Marker(state.proxy));
        }
        return list;
    }

    /** A tap on a marker with no marker-click listener: its info window opens and the camera centres on it. */
    public void tap(Marker marker) {
        MarkerState state = stateOf(marker);
        showInfoWindow(state);
        moveCamera(new CameraPosition(state.position, camera.zoom, 0f, 0f));
    }

    /** The view of the open info window (the adapter's), or null when none is open. */
    public View infoWindow() {
        return infoWindow;
    }

    public void tapInfoWindow() {
        if (infoWindowMarker == null) {
            throw new IllegalStateException("no info window is open");
        }
        if (infoWindowClickListener != null) {
            call(() -> infoWindowClickListener.zze(infoWindowMarker.proxy));
        }
    }

    /** The user drags the map so that its centre is at {@code target}. */
    public void drag(LatLng target) {
        moveCamera(new CameraPosition(target, camera.zoom, 0f, 0f));
    }

    private Object onMapCall(Method method, Object[] args) {
        switch (method.getName()) {
            case "getCameraPosition":
                return camera;
            case "moveCamera":
            case "animateCamera":
                moveCamera((CameraPosition) ObjectWrapper.unwrap((IObjectWrapper) args[0]));
                return null;
            case "addMarker":
                MarkerState marker = new MarkerState((MarkerOptions) args[0]);
                markers.add(marker);
                return marker.proxy;
            case "setMyLocationEnabled":
                myLocationEnabled = (Boolean) args[0];
                return null;
            case "getUiSettings":
                return proxy(IUiSettingsDelegate.class, (m, a) -> {
                    if (m.getName().startsWith("set")) {
                        uiSettings.put(m.getName().substring(3), a[0]);
                        return null;
                    }
                    throw unsupported(m);
                });
            case "getProjection":
                return projection();
            case "setOnCameraIdleListener":
                cameraIdleListener = (zzn) args[0];
                return null;
            case "setInfoWindowAdapter":
                infoWindowAdapter = (zzh) args[0];
                return null;
            case "setOnInfoWindowClickListener":
                infoWindowClickListener = (zzab) args[0];
                return null;
            case "setOnMyLocationButtonClickListener":
                myLocationButtonListener = args[0];
                return null;
            default:
                throw unsupported(method);
        }
    }

    private void moveCamera(CameraPosition position) {
        camera = position;
        main.post(() -> {
            if (cameraIdleListener != null) {
                call(cameraIdleListener::onCameraIdle);
            }
        });
    }

    private void showInfoWindow(MarkerState marker) {
        infoWindowMarker = marker;
        infoWindow = null;
        if (infoWindowAdapter != null) {
            infoWindow = (View) ObjectWrapper.unwrap(get(() -> infoWindowAdapter.zzh(marker.proxy)));
            if (infoWindow == null) {
                infoWindow = (View) ObjectWrapper.unwrap(get(() -> infoWindowAdapter.zzi(marker.proxy)));
            }
        }
    }

    /** A snapshot of the projection at the current camera, as GoogleMap.getProjection() gives. */
    private IProjectionDelegate projection() {
        View shown = view.get();
        DisplayMetrics metrics = shown.getResources().getDisplayMetrics();
        int width = shown.getWidth() > 0 ? shown.getWidth() : metrics.widthPixels;
        int height = shown.getHeight() > 0 ? shown.getHeight() : metrics.heightPixels;
        // 256 dp per world width at zoom 0.
        double world = 256 * metrics.density * Math.pow(2, camera.zoom);
        double[] centre = toWorld(camera.target, world);
        return proxy(IProjectionDelegate.class, (method, args) -> {
            switch (method.getName()) {
                case "toScreenLocation":
                    double[] point = toWorld((LatLng) args[0], world);
                    return ObjectWrapper.wrap(new Point((int) Math.round(point[0] - centre[0] + width / 2.0),
                            (int) Math.round(point[1] - centre[1] + height / 2.0)));
                case "fromScreenLocation":
                    Point screen = (Point) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    double x = screen.x - width / 2.0 + centre[0];
                    double y = screen.y - height / 2.0 + centre[1];
                    double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
                    return new LatLng(lat, x / world * 360 - 180);
                default:
                    throw unsupported(method);
            }
        });
    }

    private static double[] toWorld(LatLng latLng, double world) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return new double[] {(latLng.longitude + 180) / 360 * world,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world};
    }

    private MarkerState stateOf(Marker marker) {
        for (MarkerState state : markers) {
            if (new Marker(state.proxy).equals(marker)) {
                return state;
            }
        }
        throw new IllegalArgumentException("not on the map: " + marker);
    }

    /** One marker: what MarkerOptions gave it, its tag, and the calls Marker makes on it. */
    private final class MarkerState {
        final zzt proxy;
        LatLng position;
        String title;
        Object tag;

        MarkerState(MarkerOptions options) {
            position = options.getPosition();
            title = options.getTitle();
            proxy = proxy(zzt.class, this::onCall);
        }

        private Object onCall(Method method, Object[] args) {
            switch (method.getName()) {
                case "remove":
                    markers.remove(this);
                    if (infoWindowMarker == this) {
                        infoWindowMarker = null;
                        infoWindow = null;
                    }
                    return null;
                case "getPosition":
                    return position;
                case "getTitle":
                    return title;
                case "showInfoWindow":
                    showInfoWindow(this);
                    return null;
                case "isInfoWindowShown":
                    return infoWindowMarker == this;
                case "zze": // setTag
                    tag = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    return null;
                case "zzk": // getTag
                    return ObjectWrapper.wrap(tag);
                case "zzj": // equals(other) / hashCode()
                    return args == null ? System.identityHashCode(this) : (Object) (args[0] == proxy);
                default:
                    throw unsupported(method);
            }
        }
    }

    interface Calls {
        Object on(Method method, Object[] args) throws Exception;
    }

    interface RemoteCall {
        void run() throws RemoteException;
    }

    interface RemoteGet<T> {
        T get() throws RemoteException;
    }

    /** A delegate object of the given interface whose calls go to {@code calls}. */
    static <T> T proxy(Class<T> type, Calls calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return self == args[0];
                    case "hashCode":
                        return System.identityHashCode(self);
                    default:
                        return type.getSimpleName() + " of the map stand-in";
                }
            }
            if (method.getName().equals("asBinder")) {
                return null;
            }
            return calls.on(method, args);
        }));
    }

    static UnsupportedOperationException unsupported(Method method) {
        return new UnsupportedOperationException("not in the map stand-in: " + method);
    }

    private static void call(RemoteCall call) {
        try {
            call.run();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T get(RemoteGet<T> get) {
        try {
            return get.get();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
