/*
 * Parses one page of card transaction history. parseResponse checks the result, reads the paging
 * counters from "value" and passes each record object to parseRecord, which copies the server's
 * amount fields onto a CardHistEntity. The server sends "records" as a single object when count is
 * 1 and as an array when count is larger, so the two shapes are handled apart.
 */
package app.api.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.CommonUtils;
import app.log.Logger;
import app.model.CardHistEntity;

/*
 * 履歴のリスト
 */
public final class CardHistoryResponse extends BaseResponse
{
    public int resultCode;
    public ArrayList<CardHistEntity> records;
    /**
     * count is the number of records in this reply and totalCount the number across all pages;
     * both stay 0 unless resultCode is 200.
     */
    public int count;
    public int totalCount;

    public CardHistoryResponse()
    {
        resultCode = -1;
        records = null;
        count = 0;
        totalCount = 0;
    }

    /**
     * Returns null for null input, or when a key read with getString is missing, after logging the
     * error. Amount fields fall back to 0 and shopName to an empty string.
     */
    public final CardHistEntity parseRecord(JSONObject obj)
    {
        if (obj == null)
            return null;

        CardHistEntity entity = new CardHistEntity();
        try
        {
            obj.getString("dealNo");
            entity.dealCode = obj.getString("reqClass");
            String regDate = optStringOr(obj, "regDate", "");
            entity.dealDate = CommonUtils.parseDate(
                "yyyy-MM-dd'T'HH:mm:ss", regDate, "UTC");
            entity.shopName = obj.optString("shopName", "");
            entity.balance = obj.optInt("depositValue", 0);
            entity.settledAmount = obj.optInt("paidValue", 0);
            entity.returnBalance = obj.optInt("sendbackValue", 0);
            entity.relativeBalance = obj.optInt("depositCancelValue", 0);
            entity.refundBalance = obj.optInt("paidCancelValue", 0);
            entity.immediateCampaignBalance = obj.optInt("couponBonusValue", 0);
            entity.relativeCampaignBalance = obj.optInt("issuePointValue", 0);
            entity.refundCampaignBalance = obj.optInt("paidPointValue", 0);
            entity.returnOtherBalance = obj.optInt("lapseValue", 0);
            entity.returnCampaignBalance = obj.optInt("lapseBonusValue", 0);
            entity.returnCampaignRelativeBalance = obj.optInt("lapseCouponValue", 0);
            entity.returnPointBalance = obj.optInt("lapsePointValue", 0);
            entity.campaignBalance = obj.optInt("issueBonusValue", 0);
        }
        catch (JSONException ex)
        {
            Logger.error("" + ex);
            return null;
        }
        return entity;
    }

    public final void parseResponse(JSONObject jsonValue) throws JSONException
    {
        if (!checkResult(jsonValue))
            return;

        if (jsonValue.has("value"))
        {
            // records becomes an empty list as soon as "value" exists, before any other check.
            // Callers therefore get an empty list rather than null when value is not an object or
            // resultCode is not 200.
            records = new ArrayList<>();
            JSONObject value = jsonValue.optJSONObject("value");
            if (value == null)
                return;
            // getInt throws when resultCode, count, offset or totalCount is absent. Unlike a bad
            // record, that exception is not caught and leaves parseResponse.
            resultCode = value.getInt("resultCode");
            if (resultCode == 200)
            {
                count = value.getInt("count");
                int offset = value.getInt("offset");
                totalCount = value.getInt("totalCount");

                // Example: count 1 expects records to be one object; count 3 expects a
                // three-element array; count 0 adds nothing even if records are present.
                if (count == 1)
                {
                    JSONObject body = value.getJSONObject("records");
                    CardHistEntity entity = parseRecord(body);
                    if (entity != null)
                    {
                        records.add(entity);
                    }
                }
                else if (count > 1)
                {
                    // If count is above 1 but records is not an array, parsing stops with an empty
                    // list while count and totalCount are already set.
                    JSONArray array = value.optJSONArray("records");
                    if (array == null)
                        return;
                    int size = array.length();
                    for (int i = 0; i < size; i++)
                    {
                        JSONObject body = array.getJSONObject(i);
                        CardHistEntity entity = parseRecord(body);
                        if (entity != null)
                        {
                            records.add(entity);
                        }
                    }
                }
            }
            else
            {
                Logger.warn(value.optString("errorMessage"));
            }
        }
    }
}
