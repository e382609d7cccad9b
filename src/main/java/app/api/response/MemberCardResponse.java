/*
 * Reads the member number from a member card reply. memberNumber stays null unless the call
 * succeeded with a value object, and is "" when member_number is absent.
 */
package app.api.response;

import org.json.JSONException;
import org.json.JSONObject;

public final class MemberCardResponse extends BaseResponse
{
	public String memberNumber;

	public MemberCardResponse()
	{
		this.memberNumber = null;
	}

	public final void parse(final JSONObject json) throws JSONException
	{
		if (!this.checkResult(json))
			return;
		if (json.has("value"))
		{
			final JSONObject value = json.getJSONObject("value");
			this.memberNumber = value.optString("member_number", "");
			value.optString("card_number", "");
			value.optString("mobile_card_number", "");
			value.optString("rank_name", "");
		}
	}
}
