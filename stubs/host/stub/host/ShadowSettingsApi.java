/*
 * Stand-in for Google Play services' location-settings check (Robolectric shadow of the class
 * behind LocationServices.SettingsApi in play-services-location 21.0.1, test class path only): the
 * check always passes; its result (status SUCCESS) reaches the callback on the main looper.
 */
package stub.host;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.gms.internal.location.zzcc")
public class ShadowSettingsApi {

    @Implementation
    protected PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
            LocationSettingsRequest request) {
        return PendingResults.immediatePendingResult(new LocationSettingsResult(Status.RESULT_SUCCESS, null));
    }
}
