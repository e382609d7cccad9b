/*
 * Turns a reply's "value" array into AppBannerRecord objects, storing each banner's image URL in
 * title and its jump URL in note.
 */
package app.api.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger;
import app.model.AppBannerRecord;

/**
 * アプリーバナーのリスト
 */
public final class AppBannerListResponse extends BaseResponse
{
    public ArrayList<AppBannerRecord> appBanners;

    public AppBannerListResponse()
    {
        appBanners = null;
    }

    public final void parseResponse(JSONObject jsonValue) throws JSONException
    {
        if (!checkResult(jsonValue))
            return;

        if (jsonValue.has("value"))
        {
            // appBanners stays null when the check fails or "value" is absent, but becomes an
            // empty list for an empty array.
            appBanners = new ArrayList<>();
            JSONArray valueList = jsonValue.getJSONArray("value");
            int size = valueList.length();

            for (int i = 0; i < size; i++)
            {
                JSONObject body = valueList.getJSONObject(i);
                AppBannerRecord record = null;
                if (body != null)
                {
                    AppBannerRecord aBan = new AppBannerRecord();
                    // Both keys are required: if either is missing, getString throws, the error is
                    // logged and record stays null, so that entry is dropped while the loop goes
                    // on.
                    try
                    {
                        aBan.title = body.getString("app_img_url");
                        aBan.note = body.getString("jump_url");
                        record = aBan;
                    }
                    catch (JSONException ex)
                    {
                        Logger.error("" + ex);
                    }
                }

                if (record != null)
                {
                    appBanners.add(record);
                }
            }
        }
    }
}
