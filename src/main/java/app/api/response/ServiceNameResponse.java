/*
 * Checks a service name reply. service_name is read through optStringOr when value is an object,
 * but only success and error are stored.
 */
package app.api.response;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServiceNameResponse extends BaseResponse
{
	public final void parse(final JSONObject json) throws JSONException
	{
		if (!this.checkResult(json))
			return;
		if (json.has("value"))
		{
			final JSONObject value = json.optJSONObject("value");
			if (value != null)
			{
				this.optStringOr(value, "service_name", "");
			}
		}
	}
}
