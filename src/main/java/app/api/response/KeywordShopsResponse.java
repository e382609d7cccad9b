/*
 * Replaces ShopResponse's per-shop parsing for keyword search results, mapping one JSON shop
 * object onto a Place.
 */
package app.api.response;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger;
import app.model.Place;

/**
 * キーワードで探したショップ
 */
public final class KeywordShopsResponse extends ShopResponse
{
    @Override
    public final Place parseShop(JSONObject obj)
    {
        if (obj == null)
            return null;

        Place proxy = new Place();
        // id, name, latitude and longitude are required: a missing one logs the error and returns
        // null. Address parts default to empty strings, and the coordinates are kept as the
        // strings sent.
        try
        {
            proxy.shopId = obj.getLong("id");
            proxy.name = obj.getString("name");
            proxy.prefecture = optStringOr(obj, "prefecture", "");
            proxy.city = optStringOr(obj, "city", "");
            proxy.street = optStringOr(obj, "other", "");
            proxy.latitude = obj.getString("latitude");
            proxy.longitude = obj.getString("longitude");
        }
        catch (JSONException ex)
        {
            Logger.error("" + ex);
            return null;
        }
        return proxy;
    }
}
