/*
 * Reads the auth code from a password reset reply. It stays null unless the call succeeded and
 * value exists, and is "" when auth_code is absent.
 */
package app.api.response;

import org.json.JSONException;
import org.json.JSONObject;

public final class PasswordResetRequestResponse extends BaseResponse
{
	public String authCode;

	public PasswordResetRequestResponse()
	{
		this.authCode = null;
	}

	public final void parse(final JSONObject json) throws JSONException
	{
		if (!this.checkResult(json))
			return;
		if (json.has("value"))
		{
			final JSONObject value = json.getJSONObject("value");
			this.authCode = value.optString("auth_code", "");
		}
	}
}
