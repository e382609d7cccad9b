/*
 * Reads the terms of service text. The field starts as an empty string and keeps it when
 * checkResult fails, when "value" is missing or when "value" is not a JSON object.
 */
package app.api.response;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 利用規約
 */
public final class TermsOfServiceResponse extends BaseResponse
{
    public String termsOfService;

    public TermsOfServiceResponse()
    {
        termsOfService = "";
    }

    public final void parseResponse(JSONObject jsonValue) throws JSONException
    {
        if (!checkResult(jsonValue))
            return;

        if (jsonValue.has("value"))
        {
            JSONObject value = jsonValue.optJSONObject("value");
            if (value != null)
            {
                termsOfService = optStringOr(value, "terms_of_service", "");
            }
        }
    }
}
