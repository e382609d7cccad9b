/*
 * Reads the privacy policy text from a reply. privacyPolicy starts as "", so it is "" rather than
 * null on failure or when value or the key is missing.
 */
package app.api.response;

import org.json.JSONException;
import org.json.JSONObject;

public final class PrivacyPolicyResponse extends BaseResponse
{
	public String privacyPolicy;

	public PrivacyPolicyResponse()
	{
		this.privacyPolicy = "";
	}

	public final void parse(final JSONObject json) throws JSONException
	{
		if (!this.checkResult(json))
			return;
		if (json.has("value"))
		{
			final JSONObject value = json.optJSONObject("value");
			if (value != null)
			{
				this.privacyPolicy = this.optStringOr(value, "privacy_policy", "");
			}
		}
	}
}
