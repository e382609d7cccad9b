/*
 * Serializable shop place holding address parts, contact text, coordinates stored as strings, and
 * payment service and genre lists. toLatLng parses the coordinate strings into a map LatLng,
 * formatAddress joins the non-empty address parts into display text, and getFavorite reads the
 * nullable favorite flag as a plain Boolean.
 */
package app.model;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import app.log.Logger;

public final class Place implements java.io.Serializable {
    public Boolean favorite      = null;
    public long    rowId         = 0L;
    public long    shopId        = 0L;
    public String  code          = null;
    public String  name          = null;
    public String  postalCode    = null;
    public String  prefecture    = null;
    public String  city          = null;
    public String  street        = null;
    public String  tel           = null;
    public String  introduction  = null;
    public String  latitude      = null;
    public String  longitude     = null;
    public long    modifiedAt    = 0L;
    public long    closeAt       = 0L;
    public String  thumbUrl      = null;
    public List<PaymentServiceRecord>  paymentServices   = null;
    public List<GenreRecord> genres = null;

    public final LatLng toLatLng() {
        // Either coordinate being null or empty yields null without parsing.
        if (TextUtils.isEmpty(latitude)) {
            return null;
        }
        if (TextUtils.isEmpty(longitude)) {
            return null;
        }
        LatLng it = null;
        try {
            it = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            it.toString();
            return it;
        }
        catch (Exception ex) {
            // A malformed coordinate makes parseDouble throw before it is assigned, so the message
            // is logged and null is returned.
            Logger.log(ex.getMessage());
            return it;
        }
    }

    public final String formatAddress(boolean showPredix) {
        StringBuilder builder = new StringBuilder();
        if (showPredix && !TextUtils.isEmpty(postalCode)) {
            builder.append("\u3012").append(postalCode).append('\n');
        }
        if (!TextUtils.isEmpty(prefecture)) {
            builder.append(prefecture).append(' ');
        }
        if (!TextUtils.isEmpty(city)) {
            builder.append(city);
        }
        if (!TextUtils.isEmpty(street)) {
            builder.append(' ').append(street);
        }
        return builder.toString();
    }
    public final Boolean getFavorite() {
        // A favorite flag that was never set reads as FALSE.
        return (favorite == null) ? Boolean.FALSE : favorite;
    }
}
