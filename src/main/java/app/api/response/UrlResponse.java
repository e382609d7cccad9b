/*
 * Wraps a single URL from a reply's "value" object in a SingleTextRecord.
 */
package app.api.response;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.SingleTextRecord;

public final class UrlResponse extends BaseResponse
{
    public SingleTextRecord urlInfo;

    public UrlResponse()
    {
        urlInfo = null;
    }

    public final void parseResponse(JSONObject jsonValue) throws JSONException
    {
        if (!checkResult(jsonValue))
            return;

        if (jsonValue.has("value"))
        {
            urlInfo = new SingleTextRecord();
            JSONObject value = jsonValue.getJSONObject("value");
            // urlInfo is created whenever "value" exists, but its value gets the null fallback
            // when url is absent, so callers should check both.
            urlInfo.value = optStringOr(value, "url", null);
        }
    }
}
