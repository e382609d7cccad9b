/*
 * Parses a genre list reply into GenreRecord objects. genres stays null when checkResult fails or
 * value is absent, and becomes a list, possibly empty, otherwise.
 */
package app.api.response;

import java.util.ArrayList;

import app.log.Logger;
import app.model.GenreRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GenreListResponse extends BaseResponse
{
	public ArrayList<GenreRecord> genres;

	public GenreListResponse()
	{
		this.genres = null;
	}

	public final void parse(final JSONObject json) throws JSONException
	{
		if (!this.checkResult(json))
			return;
		if (json.has("value"))
		{
			this.genres = new ArrayList<GenreRecord>();
			// This is outside the per-item try, so a non-array value throws out of parse.
			final JSONArray items = json.getJSONArray("value");
			final int length = items.length();
			for (int i = 0; i < length; ++i)
			{
                GenreRecord result = null;
				final JSONObject item = items.getJSONObject(i);
				if (item != null)
				{
					final GenreRecord record = new GenreRecord();
					try
					{
						// id, name and icon_url are required and detail_url defaults to "".
						record.id = item.getLong("id");
						record.name = item.getString("name");
						record.iconUrl = item.getString("icon_url");
						record.detailUrl = item.optString("detail_url", "");
						result = record;
					}
					catch (JSONException ex)
					{
						// A bad entry is only logged and dropped, and the loop goes on with the
						// next one.
						Logger.error(ex + "");
					}
				}
                // Only fully read records reach the list, since result stays null when any
                // required field throws.
                if (result != null)
                    this.genres.add(result);
			}
		}
	}
}
