/*
 * Reads the member information text. The field starts as an empty string and keeps it when
 * checkResult fails, when "value" is absent or when "value" is not a JSON object.
 */
package app.api.response;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * ユーザーの情報
 */
public final class MemberInformationResponse extends BaseResponse
{
    public String memberInformation;

    public MemberInformationResponse()
    {
        memberInformation = "";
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
                memberInformation = optStringOr(value, "member_information", "");
            }
        }
    }
}
