/*
 * Parses a list of news titles tied to shops into CategoryNewsRecord objects, leaving
 * shopSummaries null when checkResult fails or value is absent.
 */
package app.api.response;

import java.util.ArrayList;

import app.log.Logger;
import app.model.CategoryNewsRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CategoryNewsResponse extends BaseResponse
{
	public ArrayList<CategoryNewsRecord> shopSummaries;

	public CategoryNewsResponse()
	{
		this.shopSummaries = null;
	}

	public final void parse(final JSONObject json) throws JSONException
	{
		if (!this.checkResult(json))
			return;
		if (json.has("value"))
		{
			this.shopSummaries = new ArrayList<CategoryNewsRecord>();
			// If value is not an array, this throws out of parse and shopSummaries stays an empty
			// list.
			final JSONArray items = json.getJSONArray("value");
			final int length = items.length();
			for (int i = 0; i < length; ++i)
			{
                CategoryNewsRecord result = null;
				final JSONObject item = items.getJSONObject(i);
				if (item != null)
				{
					final CategoryNewsRecord summary = new CategoryNewsRecord();
					try
					{
						// title and shop_id are both required. A missing or non-numeric one makes
						// getString or getLong throw, and the catch skips that entry.
						summary.title = item.getString("title");
						summary.shopId = item.getLong("shop_id");
						result = summary;
					}
					catch (JSONException ex)
					{
						Logger.error(ex + "");
					}
				}
                if (result != null)
                    this.shopSummaries.add(result);
			}
		}
	}
}
