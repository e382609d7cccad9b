/*
 * Base for login-style replies, which AuthTokenResponse extends, reading a token and an authority
 * level from "value".
 */
package app.api.response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse extends BaseResponse
{
    public String token;
    public int authority;

    public LoginResponse()
    {
        token = null;
        authority = 1;
    }

    public final void parseResponse(JSONObject jsonValue) throws JSONException
    {
        if (!checkResult(jsonValue))
            return;

        // A value that reads as the string "[]" is treated as empty, so token stays null and
        // authority stays at its default of 1.
        if (jsonValue.has("value") && !jsonValue.getString("value").equals("[]"))
        {
            JSONObject value = jsonValue.getJSONObject("value");
            token = value.optString("token", "");
            authority = value.optInt("authority", 1);
        }
    }
}
