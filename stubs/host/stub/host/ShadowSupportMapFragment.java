/*
 * Stand-in for Google Play services' map renderer behind SupportMapFragment (Robolectric shadow,
 * test class path only): the fragment's view is a plain empty frame instead of the "needs Google
 * Play services" message, and getMapAsync hands the callback an in-memory map (StubMap) on the
 * main looper, the same map on every call.
 */
package stub.host;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(SupportMapFragment.class)
public class ShadowSupportMapFragment {

    @RealObject
    private SupportMapFragment fragment;

    private GoogleMap map;

    @Implementation
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (map == null) {
                map = StubMap.create(fragment::getView);
            }
            callback.onMapReady(map);
        });
    }
}
