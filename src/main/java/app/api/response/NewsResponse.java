/*
 * Parses a news reply, in which value is an object holding a total count and a t_news array, into
 * NewsRecord objects. total is read from the server field, not counted from the list.
 */
package app.api.response;

import java.util.ArrayList;

import app.log.Logger;
import app.model.NewsRecord;
import app.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NewsResponse extends BaseResponse
{
	public ArrayList<NewsRecord> newsList;
    public int total;

	public NewsResponse()
	{
		this.newsList = null;
		// Stays 0 unless value carries a readable total.
		this.total = 0;
	}

	public final void parse(final JSONObject json) throws JSONException
	{
		if (!this.checkResult(json))
			return;
		if (json.has("value"))
		{
            // Without a total key in the value the list is left empty.
            if (json.optJSONObject("value") == null || !json.getJSONObject("value").has("total")) {
                newsList = new ArrayList<NewsRecord>();
                return;
            }
			final JSONObject value = json.getJSONObject("value");
			// This sits outside the per-item catch, so a bad total or a missing t_news throws out of
			// parse and newsList stays null.
			this.total = value.getInt("total");

			// t_news must be an array, and its length, not total, bounds the loop.
			final JSONArray items = value.getJSONArray("t_news");
			final int length = items.length();
			this.newsList = new ArrayList<NewsRecord>();
			for (int i = 0; i < length; ++i)
			{
                NewsRecord result = null;
				final JSONObject item = items.getJSONObject(i);
				if (item != null)
				{
					final NewsRecord record = new NewsRecord();
					try
					{
						// id and sort_num are required: if getLong or getString throws, the record
						// is skipped, though neither value is kept.
						item.getLong("id");
						record.title = this.optStringOr(item, "title", "");
						this.optStringOr(item, "prefecture", "");
						record.subtitle = this.optStringOr(item, "content", "");
						// img_name and thumb_name default to null rather than "", so note and
						// source are null when the key is absent or JSON null.
						record.note = this.optStringOr(item, "img_name", null);
						record.source = this.optStringOr(item, "thumb_name", null);
						CommonUtils.parseInt(item.getString("sort_num"));
						// open_at is parsed as UTC with the yyyy-MM-dd'T'HH:mm:ss pattern. An
						// absent open_at passes "" to parseDate.
						record.timestamp = CommonUtils.parseDate("yyyy-MM-dd'T'HH:mm:ss", this.optStringOr(item, "open_at", ""), "UTC");
						CommonUtils.parseDate("yyyy-MM-dd'T'HH:mm:ss", this.optStringOr(item, "close_at", ""), "UTC");
                        result = record;
					}
					catch (JSONException ex)
					{
						Logger.error(ex + "");
					}
				}
                if (result != null)
                    this.newsList.add(result);
			}
		}
	}
}
