/*
 * Handles a push setting reply. Parsing stops when checkResult fails, and a "value" that is not a
 * JSON object is passed over without error.
 */
package app.api.response;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * プッシュの設定
 */
public final class PushSettingResponse extends BaseResponse
{
    public final void parseResponse(JSONObject jsonValue) throws JSONException
    {
        if (!checkResult(jsonValue))
            return;

        if (jsonValue.has("value"))
        {
            JSONObject value = jsonValue.optJSONObject("value");
            if (value != null)
            {
                String pushToken = optStringOr(value, "device_token", "");
                value.optInt("is_push", 0);
            }
        }
    }
}
