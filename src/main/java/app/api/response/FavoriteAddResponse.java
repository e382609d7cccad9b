/*
 * Checks the add-favorite reply; on success with a value, t_shop_id must be present and numeric,
 * or JSONException leaves parse.
 */
package app.api.response;

import org.json.JSONException;
import org.json.JSONObject;

public final class FavoriteAddResponse extends BaseResponse
{
	public final void parse(final JSONObject json) throws JSONException
	{
		if (!this.checkResult(json))
			return;
		if (json.has("value"))
		{
			final JSONObject value = json.getJSONObject("value");
			value.getLong("t_shop_id");
		}
	}
}
