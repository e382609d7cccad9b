/*
 * Holds the membership card number and PIN read from a reply's "value" object once checkResult
 * passes.
 */
package app.api.response;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 会員証
 */
public final class CardResponse extends BaseResponse
{
    public String cardNumber;

    public String pinCode;

    public CardResponse()
    {
        cardNumber = null;
        pinCode = null;
    }

    public final void parseResponse(JSONObject jsonValue) throws JSONException
    {
        if (!checkResult(jsonValue))
            return;

        if (jsonValue.has("value"))
        {
            JSONObject value = jsonValue.getJSONObject("value");
            // Both fields stay null when the check fails or "value" is missing, but get the ""
            // fallback when only a key inside value is absent.
            cardNumber = optStringOr(value, "card_number", "");
            pinCode = optStringOr(value, "pin_code", "");
            value.optInt("card_rank", 0);
            value.optString("card_rankname", "");
        }
    }
}
