/*
 * Parses a point history reply whose value object carries its own resultCode. Only a 200 leads on
 * to the counts and the records array, each entry of which becomes a PointHistoryRecord. Any other
 * code is logged as a warning, and parsing stops with records empty.
 */
package app.api.response;

import java.util.ArrayList;

import app.log.Logger;
import app.model.PointHistoryRecord;
import app.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PointHistoryResponse extends BaseResponse
{
	public int resultCode;
	public ArrayList<PointHistoryRecord> records;
	public int count;
	public int totalCount;

	public PointHistoryResponse()
	{
		// Stays -1 when checkResult fails or value is absent.
		this.resultCode = -1;
		this.records = null;
		this.count = 0;
		this.totalCount = 0;
	}

	public final void parse(final JSONObject json) throws JSONException
	{
		if (!this.checkResult(json))
			return;
		if (json.has("value"))
		{
			// The list is created before value is checked, so a non-object value still leaves an
			// empty, non-null list.
			this.records = new ArrayList<PointHistoryRecord>();
			final JSONObject value = json.optJSONObject("value");
			if (value == null)
				return;
			this.resultCode = value.getInt("resultCode");
			if (this.resultCode != 200)
			{
				Logger.warn(value.optString("errorMessage"));
				return;
			}
			this.count = value.getInt("count");
			value.getInt("offset");
			this.totalCount = value.getInt("totalCount");
			// count only gates the loop, and the records array length decides how many entries are
			// read. So count 2 with three entries reads all three.
			if (this.count > 0)
			{
				final JSONArray recordArray = value.optJSONArray("records");
				if (recordArray == null)
					return;
				final int length = recordArray.length();
				for (int i = 0; i < length; ++i)
				{
                    PointHistoryRecord result = null;
					final JSONObject item = recordArray.getJSONObject(i);
					if (item != null)
					{
						final PointHistoryRecord record = new PointHistoryRecord();
						try
						{
							// dealNo and reqClass are required. issuePoint and paidPoint default
							// to 0.
							item.getString("dealNo");
							record.dealCode = item.getString("reqClass");
							record.dealDate = CommonUtils.parseDate("yyyy-MM-dd'T'HH:mm:ss", this.optStringOr(item, "regDate", ""), "UTC");
							record.shopName = item.optString("shopName", "");
							record.point = item.optInt("issuePoint", 0);
							record.pointChange = item.optInt("paidPoint", 0);
                            result = record;
						}
						catch (JSONException ex)
						{
							Logger.error(ex + "");
						}
					}
                    if (result != null)
                        this.records.add(result);
				}
			}
		}
	}
}
