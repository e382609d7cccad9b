package app.ui;

import com.google.android.gms.maps.model.LatLng;

import java.util.Set;

import app.http.SearchCondition;

/**
 * Map search condition: a center, a radius and a set of payment service ids, all assigned
 * once at construction.
 */
public final class ShopMapQuery implements SearchCondition {
    public final LatLng center;
    public final double radius;
    public final Set paymentServiceIds;

    public ShopMapQuery(LatLng latLng, double radius, Set paymentServiceIds) {
        this.center = latLng;
        this.radius = radius;
        this.paymentServiceIds = paymentServiceIds;
    }
}
