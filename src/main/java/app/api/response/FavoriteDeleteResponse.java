/*
 * Handles a favorite-shop deletion reply. After checkResult passes, a "value" object must hold a
 * numeric t_shop_id, or getLong throws JSONException to the caller.
 */
package app.api.response;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * ショップのID
 */
public final class FavoriteDeleteResponse extends BaseResponse
{
    public final void parseResponse(JSONObject jsonValue) throws JSONException
    {
        if (!checkResult(jsonValue))
            return;

        if (jsonValue.has("value"))
        {
            JSONObject value = jsonValue.getJSONObject("value");
            long shopId = value.getLong("t_shop_id");
        }
    }
}
