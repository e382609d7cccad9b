package app.data;

import app.http.GeoPoint;

public final class GeoRecordK extends BaseRecord {

    public final GeoPoint geo;

    public GeoRecordK(GeoPoint geo, String code) {
        // Geo is stored as given, null included; code goes to label.
        super("00008138", code);
        this.geo = geo;
    }
}
