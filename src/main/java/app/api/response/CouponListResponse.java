/*
 * Builds the coupons list from a response whose "value" is an array of coupon objects, once
 * checkResult has accepted it. Each entry is read in its own try, so one malformed coupon is
 * logged and left out while the others are still added, in array order. Dates, code and the other
 * keys are read on the way, but each record ends up holding only a title and a subtitle.
 */
package app.api.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.CommonUtils;
import app.log.Logger;
import app.model.CouponRecord;

/**
 * クーポンのリスト
 */
public final class CouponListResponse extends BaseResponse
{
    /**
     * Null until parseResponse meets "value"; after that a list, possibly empty.
     */
    public ArrayList<CouponRecord> coupons;

    public CouponListResponse()
    {
        coupons = null;
    }

    public final void parseResponse(JSONObject jsonValue) throws JSONException
    {
        if (!checkResult(jsonValue))
            return;

        if (jsonValue.has("value"))
        {
            // Assigned before getJSONArray, so a non-array "value" throws with coupons already an
            // empty list, not null.
            coupons = new ArrayList<>();
            // A non-array "value" or a non-object entry throws out of parseResponse.
            JSONArray valueList = jsonValue.getJSONArray("value");
            int size = valueList.length();

            for (int i = 0; i < size; i++)
            {
                JSONObject body = valueList.getJSONObject(i);
                CouponRecord record = null;
                if (body != null)
                {
                    // Only title and subtitle of this record are set, from img_name and
                    // thumb_name; the title and content keys do not reach it.
                    CouponRecord aBan = new CouponRecord();
                    // A missing id, img_name, thumb_name or available_count logs the error and
                    // drops only that banner.
                    try
                    {
                        long aDate = CommonUtils.parseLong(body.getString("id"));
                        String title = optStringOr(body, "title", "");
                        String content = optStringOr(body, "content", "");
                        // is_combination defaults to "0" when absent.
                        boolean isComb = CommonUtils.parseBoolean(body.optString("is_combination", "0"));
                        aBan.title = body.getString("img_name");
                        aBan.subtitle = body.getString("thumb_name");
                        // opendAt holds open_at and then close_at. Absent dates are passed to
                        // parseDate as "".
                        String opendAt = optStringOr(body, "open_at", "");
                        long lastDate = CommonUtils.parseDate("yyyy-MM-dd'T'HH:mm:ss", opendAt, "UTC");
                        opendAt = optStringOr(body, "close_at", "");
                        lastDate = CommonUtils.parseDate("yyyy-MM-dd'T'HH:mm:ss", opendAt, "UTC");
                        CommonUtils.parseInt(body.getString("available_count"));
                        String code = optStringOr(body, "code", "");
                        // Set only after every required read succeeds, so any throw above leaves
                        // record null and the coupon is skipped.
                        record = aBan;
                    }
                    catch (JSONException ex)
                    {
                        Logger.error("" + ex);
                    }
                }

                if (record != null)
                {
                    coupons.add(record);
                }
            }
        }
    }
}
