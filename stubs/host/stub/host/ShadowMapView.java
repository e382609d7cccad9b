/*
 * Stand-in for Google Play services' map renderer behind MapView (Robolectric shadow, test class
 * path only): onCreate leaves the view empty instead of showing the "needs Google Play services"
 * message, and getMapAsync hands the callback an in-memory map (StubMap) on the main looper, the
 * same map on every call.
 */
package stub.host;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(MapView.class)
public class ShadowMapView extends ShadowViewGroup {

    @RealObject
    private MapView view;

    private GoogleMap map;

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
    }

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (map == null) {
                map = StubMap.create(() -> view);
            }
            callback.onMapReady(map);
        });
    }
}
