/*
 * Reads email and member number from a member reply. Both stay null unless the call succeeded with
 * a value, and each is "" when its key is absent.
 */
package app.api.response;

import org.json.JSONException;
import org.json.JSONObject;

public final class MemberResponse extends BaseResponse
{
	public String email;
	public String memberNumber;

	public MemberResponse()
	{
        this.email = null;
        this.memberNumber = null;
	}

	public final void parse(final JSONObject json) throws JSONException
	{
		if (!this.checkResult(json))
			return;
		if (json.has("value"))
		{
			final JSONObject value = json.getJSONObject("value");
			this.email = value.optString("email", "");
			this.memberNumber = value.optString("member_number", "");
		}
	}
}
