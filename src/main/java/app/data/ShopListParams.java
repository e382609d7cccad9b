package app.data;

import app.http.GeoPoint;

public final class ShopListParams extends BaseRecord {

    public final GeoPoint geo;

    public ShopListParams(GeoPoint geo, String code) {
        // Geo is stored as given, null included; code goes to label.
        super("00008138", code);
        this.geo = geo;
    }
}
