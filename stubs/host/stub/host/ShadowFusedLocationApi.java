/*
 * Stand-in for Google Play services' fused location (Robolectric shadow of the class behind
 * LocationServices.FusedLocationApi in play-services-location 21.0.1, test class path only): a
 * location request reports one fix, on the request's looper, taken from the system property
 * stub.location ("latitude,longitude") as the run sets it; without the property no fix comes.
 * Removing the updates drops a fix not yet reported.
 */
package stub.host;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.gms.internal.location.zzau")
public class ShadowFusedLocationApi {

    private static final Map<LocationListener, Handler> REQUESTS = new HashMap<>();

    @Implementation
    protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener, Looper looper) {
        String fix = System.getProperty("stub.location");
        if (fix != null) {
            String[] latLng = fix.split(",");
            Location location = new Location("fused");
            location.setLatitude(Double.parseDouble(latLng[0].trim()));
            location.setLongitude(Double.parseDouble(latLng[1].trim()));
            location.setAccuracy(10f);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
            REQUESTS.put(listener, handler);
            handler.post(() -> {
                if (REQUESTS.get(listener) == handler) {
                    REQUESTS.remove(listener);
                    listener.onLocationChanged(location);
                }
            });
        }
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    @Implementation
    protected PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        REQUESTS.remove(listener);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }
}
