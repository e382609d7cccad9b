/*
 * Parses menu categories into MenuCategoryRecord objects, keeping only the sort number as count.
 * categories stays null when checkResult fails or value is absent.
 */
package app.api.response;

import java.util.ArrayList;

import app.log.Logger;
import app.model.MenuCategoryRecord;
import app.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MenuCategoryResponse extends BaseResponse
{
	public ArrayList<MenuCategoryRecord> categories;

	public MenuCategoryResponse()
	{
		this.categories = null;
	}

	public final void parse(final JSONObject json) throws JSONException
	{
		if (!this.checkResult(json))
			return;
		if (json.has("value"))
		{
			this.categories = new ArrayList<MenuCategoryRecord>();
			// A non-array value throws out of parse and leaves an empty list.
			final JSONArray items = json.getJSONArray("value");
			final int length = items.length();
			for (int i = 0; i < length; ++i)
			{
                MenuCategoryRecord result = null;
				final JSONObject item = items.getJSONObject(i);
				if (item != null)
				{
					final MenuCategoryRecord category = new MenuCategoryRecord();
					try
					{
						// getString throws when id, t_category_id, is_end, img_name, sort_num or
						// display_type is missing, so losing any one of these makes the catch skip
						// the item.
						CommonUtils.checkNotEmpty(item.getString("id"));
						CommonUtils.checkNotEmpty(item.getString("t_category_id"));
						CommonUtils.parseBoolean(item.getString("is_end"));
						this.optStringOr(item, "title", "");
						this.optStringOr(item, "top", "");
						this.optStringOr(item, "bottom", "");
						item.getString("img_name");

						// count is taken from sort_num, which arrives as a string and is converted
						// by CommonUtils.parseInt.
						category.count = CommonUtils.parseInt(item.getString("sort_num"));
						CommonUtils.parseInt(item.getString("display_type"));
						result = category;
					}
					catch (JSONException ex)
					{
						Logger.error(ex + "");
					}
				}
                if (result != null)
                    this.categories.add(result);
			}
		}
	}
}
