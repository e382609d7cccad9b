/*
 * Reply with just a result flag. parse calls checkResult on both switch branches, so type has no
 * effect, and only success and error are set.
 */
package app.api.response;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResultOnlyResponse extends BaseResponse
{
	public final int type;

	public ResultOnlyResponse(final int type)
	{
		this.type = type;
	}

	public final void parse(final JSONObject json) throws JSONException
	{
		switch (this.type)
		{
			default:
			{
				this.checkResult(json);
				break;
			}
			case 0:
			{
				this.checkResult(json);
				break;
			}
		}
	}
}
