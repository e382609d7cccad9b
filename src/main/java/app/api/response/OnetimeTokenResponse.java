/*
 * Reads a token response: after checkResult passes, an object "value" supplies vdToken and
 * responseCode, both left null when "value" is absent.
 */
package app.api.response;

import org.json.JSONException;
import org.json.JSONObject;

public final class OnetimeTokenResponse extends BaseResponse
{
	public String vdToken;
	public String responseCode;

	public OnetimeTokenResponse()
	{
        this.vdToken = null;
        this.responseCode = null;
	}

	public final void parse(final JSONObject json) throws JSONException
	{
		if (!this.checkResult(json))
			return;
		if (json.has("value"))
		{
			// getJSONObject throws out of parse if "value" is present but not an object, leaving
			// both fields null.
			final JSONObject value = json.getJSONObject("value");
			// Only vdToken and responseCode are kept. Missing or null keys yield "".
			this.optStringOr(value, "tokenizationId", "");
			this.vdToken = this.optStringOr(value, "vdToken", "");
			this.optStringOr(value, "expirationDate", "");
			this.responseCode = this.optStringOr(value, "responseCode", "");
			this.optStringOr(value, "responseMessage", "");
		}
	}
}
