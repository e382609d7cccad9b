/*
 * Turns a reply's "value" array into ShopCategoryRecord objects, each carrying an ID, an end flag
 * and a display name. Each entry is read on its own, so one bad entry is logged and dropped
 * without stopping the rest.
 */
package app.api.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.CommonUtils;
import app.log.Logger;
import app.model.ShopCategoryRecord;

/**
 * 分類のリスト
 */
public final class ShopCategoryListResponse extends BaseResponse
{
    public ArrayList<ShopCategoryRecord> categories;

    public ShopCategoryListResponse()
    {
        categories = null;
    }

    public final void parseResponse(JSONObject jsonValue) throws JSONException
    {
        if (!checkResult(jsonValue))
            return;

        if (jsonValue.has("value"))
        {
            // categories stays null when the check fails or "value" is absent, and becomes an
            // empty list for an empty array.
            categories = new ArrayList<>();
            JSONArray valueList = jsonValue.getJSONArray("value");
            int size = valueList.length();

            for (int i = 0; i < size; i++)
            {
                JSONObject body = valueList.getJSONObject(i);
                ShopCategoryRecord record = null;
                if (body != null)
                {
                    ShopCategoryRecord aCat = new ShopCategoryRecord();
                    // id, parent_id and is_end are required string keys: a missing one makes
                    // getString throw and drops the entry. id and is_end are then converted with
                    // CommonUtils.parseLong and parseBoolean.
                    try
                    {
                        aCat.id = CommonUtils.parseLong(body.getString("id"));
                        long parentId = CommonUtils.parseLong(body.getString("parent_id"));
                        aCat.isEnd = CommonUtils.parseBoolean(body.getString("is_end"));
                        aCat.displayName = optStringOr(body, "display_name", "");
                        record = aCat;
                    }
                    catch (JSONException ex)
                    {
                        Logger.error("" + ex);
                    }
                }

                if (record != null)
                {
                    categories.add(record);
                }
            }
        }
    }
}
