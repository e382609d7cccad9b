/*
 * Nearby-shop search parameters holding a map location, a distance string, a set of shop ids and a
 * code.
 */
package app.data;

import com.google.android.gms.maps.model.LatLng;

import java.util.Set;

public final class NearbyShopsParams extends BaseRecord {

    public final Set<Long> ids;

    public final LatLng location;

    public final String distance;

    /**
     * The set is kept by reference, so any later change the caller makes to it shows through these
     * parameters.
     */
    public NearbyShopsParams(LatLng location, String distance, Set ids, String code) {
        super("00008138", code);
        this.location = location;
        this.distance = distance;
        this.ids = ids;
    }
}
