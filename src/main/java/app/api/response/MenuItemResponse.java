/*
 * Parses menu items into MenuItemRecord objects, keeping sort_num as total. menuItems stays null
 * when checkResult fails or value is absent.
 */
package app.api.response;

import java.util.ArrayList;

import app.log.Logger;
import app.model.MenuItemRecord;
import app.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MenuItemResponse extends BaseResponse
{
	public ArrayList<MenuItemRecord> menuItems;

	public MenuItemResponse()
	{
		this.menuItems = null;
	}

	public final void parse(final JSONObject json) throws JSONException
	{
		if (!this.checkResult(json))
			return;
		if (json.has("value"))
		{
			this.menuItems = new ArrayList<MenuItemRecord>();
			final JSONArray items = json.getJSONArray("value");
			final int length = items.length();
			for (int i = 0; i < length; ++i)
			{
                MenuItemRecord result = null;
				final JSONObject item = items.getJSONObject(i);
				if (item != null)
				{
					final MenuItemRecord banner = new MenuItemRecord();
					try
					{
						this.optStringOr(item, "title", "");
						this.optStringOr(item, "top", "");
						this.optStringOr(item, "bottom", "");
						this.optStringOr(item, "content", "");
						// thumb_name, img_name and sort_num are required, and if getString throws
						// for any of them the item is logged and skipped. The optional text fields
						// read through optStringOr do not throw.
						item.getString("thumb_name");
						item.getString("img_name");

						// sort_num arrives as a string and is converted by CommonUtils.parseInt.
						banner.total = CommonUtils.parseInt(item.getString("sort_num"));
						result = banner;
					}
					catch (JSONException ex)
					{
						Logger.error(ex + "");
					}
				}
                if (result != null)
                    this.menuItems.add(result);
			}
		}
	}
}
