/*
 * Parses a reason list into ReasonRecord objects with id and name. reasons stays null when
 * checkResult fails or value is absent.
 */
package app.api.response;

import java.util.ArrayList;

import app.log.Logger;
import app.model.ReasonRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReasonListResponse extends BaseResponse
{
	public ArrayList<ReasonRecord> reasons;

	public ReasonListResponse()
	{
		this.reasons = null;
	}

	public final void parse(final JSONObject json) throws JSONException
	{
		if (!this.checkResult(json))
			return;
		if (json.has("value"))
		{
			this.reasons = new ArrayList<ReasonRecord>();
			// This is outside the per-item try, so a value that is not an array throws out of
			// parse with reasons left empty.
			final JSONArray items = json.getJSONArray("value");
			final int length = items.length();
			for (int i = 0; i < length; ++i)
			{
                ReasonRecord result = null;
				final JSONObject item = items.getJSONObject(i);
				if (item != null)
				{
					final ReasonRecord reason = new ReasonRecord();
					try
					{
						// id must be numeric and name present. Otherwise the reason is logged and
						// skipped.
						reason.id = item.getLong("id");
						reason.name = item.getString("name");
						result = reason;
					}
					catch (JSONException ex)
					{
						Logger.error(ex + "");
					}
				}
                // Only entries whose id and name both read without error are added, in input
                // order.
                if (result != null)
                    this.reasons.add(result);
			}
		}
	}
}
