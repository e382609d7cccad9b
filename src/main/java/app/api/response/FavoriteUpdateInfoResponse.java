/*
 * Checks a response with checkResult and, when "value" carries a non-empty news_create_date,
 * parses that date; nothing is assigned to any field here.
 */
package app.api.response;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.CommonUtils;

/*
 * ニュース
 */
public final class FavoriteUpdateInfoResponse extends BaseResponse
{
    public final void parseResponse(JSONObject jsonValue) throws JSONException
    {
        // A false checkResult ends parsing before "value" is looked at.
        if (!checkResult(jsonValue))
            return;

        if (jsonValue.has("value"))
        {
            // The date is parsed as UTC only when news_create_date is present and non-empty.
            String news = optStringOr(jsonValue.optJSONObject("value"), "news_create_date", "");

            if (!TextUtils.isEmpty(news))
            {
                CommonUtils.parseDate("yyyy-MM-dd'T'HH:mm:ss", news, "UTC");
            }
        }
    }
}
