/*
 * Holds an address split into prefecture, city and town, taken from the first element of a "data"
 * array; unlike most replies here it does not call checkResult first.
 */
package app.api.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AddressResponse extends BaseResponse
{
    public String prefecture;
    public String city;
    public String town;

    public AddressResponse()
    {
        prefecture = null;
        city = null;
        town = null;
    }

    public final void parseResponse(JSONObject jsonValue) throws JSONException
    {
        if (jsonValue.has("data"))
        {
            JSONArray value = jsonValue.getJSONArray("data");
            // An empty array leaves all three fields null, as the constructor set them; only
            // element 0 is read and later elements are ignored.
            if (value.length() > 0)
            {
                JSONObject data = value.getJSONObject(0);
                prefecture = optStringOr(data, "pref", "");
                city = optStringOr(data, "city", "");
                town = optStringOr(data, "town", "");
            }
        }
    }
}
