/*
 * Turns a campaign list reply into CampaignItem objects. Once checkResult succeeds and value
 * exists, each object in the value array becomes one campaign; otherwise campaigns stays null.
 */
package app.api.response;

import android.text.TextUtils;

import java.util.ArrayList;

import app.log.Logger;
import app.model.CampaignItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CampaignResponse extends BaseResponse
{
	public ArrayList<CampaignItem> campaigns;

	public CampaignResponse()
	{
		this.campaigns = null;
	}

	public final void parse(final JSONObject json) throws JSONException
	{
		if (!this.checkResult(json))
			return;
		if (json.has("value"))
		{
			this.campaigns = new ArrayList<CampaignItem>();
			// A value that is not an array throws out of parse and leaves campaigns as an empty
			// list.
			final JSONArray items = json.getJSONArray("value");
			final int length = items.length();
			for (int i = 0; i < length; ++i)
			{
                CampaignItem result = null;
				final JSONObject item = items.getJSONObject(i);
				if (item != null)
				{
					final CampaignItem campaign = new CampaignItem();
					try
					{
						campaign.title = this.optStringOr(item, "title", "");
						this.optStringOr(item, "prefecture", "");
						// thumb_url is required: if it is absent, getString throws, the catch logs
						// it, and only this item is skipped while the loop goes on.
						campaign.imageUrl = item.getString("thumb_url");
						campaign.startDate = this.optStringOr(item, "start_at", "");
						campaign.endDate = this.optStringOr(item, "end_at", "");
						final ArrayList<String> list = new ArrayList<String>();
						final JSONArray images = item.optJSONArray("images");
						if (images != null)
						{
							for (int length2 = images.length(), j = 0; j < length2; ++j)
							{
								// JSON nulls and empty strings are dropped, so ["a", null, ""]
								// gives ["a"]. A missing images key yields an empty list.
								final String image = images.isNull(j) ? null : images.getString(j);
								if (!TextUtils.isEmpty(image))
									list.add(image);
							}
						}
						campaign.imageUrlList = list;
						result = campaign;
					}
					catch (JSONException ex)
					{
                        Logger.error(ex + "");
					}
				}
                if (result != null)
                    this.campaigns.add(result);
			}
		}
	}
}
