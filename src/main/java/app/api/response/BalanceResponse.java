/*
 * Reads a stored-value balance reply: once checkResult passes, the resultCode inside "value"
 * decides whether the balances and expiry times are read. Each expiry is a timestamp string turned
 * into a number by CommonUtils.parseDate with the UTC zone.
 */
package app.api.response;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.CommonUtils;
import app.log.Logger;
import app.util.RankConstants;

public final class BalanceResponse extends BaseResponse
{
    /**
     * Status code from inside the "value" object; it stays -1 when there is no "value" or that
     * object lacks the key.
     */
    public int resultCode;

    public int balanceTotal;
    public int balanceBasic;
    public int balanceCoupon;
    public int balancePoint;

    /**
     * Each expiry keeps -1 unless isMissing reports its key present, so -1 marks an expiry that
     * was not read.
     */
    public long expireDateBasic;
    public long expireDateCoupon;
    public long expireDatePoint;

    public BalanceResponse()
    {
        resultCode = -1;

        balanceTotal = 0;
        balanceBasic = 0;
        balanceCoupon = 0;
        balancePoint = 0;

        expireDateBasic = -1L;
        expireDateCoupon = -1L;
        expireDatePoint = -1L;
    }

    public final void parseResponse(JSONObject jsonValue) throws JSONException
    {
        if (!checkResult(jsonValue))
            return;

        if (jsonValue.has("value"))
        {
            JSONObject value = jsonValue.getJSONObject("value");
            resultCode = value.optInt("resultCode", -1);
            // Only 200 and 504 are accepted. Any other code, including the -1 fallback, logs the
            // server's errorMessage and leaves every balance at 0. For example, 500 stops here,
            // while 504 still reads the amounts.
            if (resultCode != 200 && resultCode != 504)
            {
                Logger.warn(
                    new StringBuilder("[error message]").append(value.optString("errorMessage")).toString());
                return;
            }
            else
            {
                // Each amount falls back to 0 when its key is absent, so a missing field looks the
                // same as a zero balance.
                balanceTotal = value.optInt("balanceTotal", 0);
                balanceBasic = value.optInt("balanceBasic", 0);
                value.optInt("balanceBonus", 0);
                balanceCoupon = value.optInt("balanceCoupon", 0);
                balancePoint = value.optInt("balancePoint", 0);

                String dateTime;
                if (!isMissing(value, "expireDateBasic"))
                {
                    dateTime = optStringOr(value, "expireDateBasic", "");
                    expireDateBasic = CommonUtils.parseDate(
                        "yyyy-MM-dd'T'HH:mm:ss", dateTime, "UTC");
                }
                if (!isMissing(value, "expireDateBonus"))
                {
                    dateTime = optStringOr(value, "expireDateBonus", "");
                    CommonUtils.parseDate("yyyy-MM-dd'T'HH:mm:ss", dateTime, "UTC");
                }
                if (!isMissing(value, "expireDateCoupon"))
                {
                    dateTime = optStringOr(value, "expireDateCoupon", "");
                    expireDateCoupon = CommonUtils.parseDate(
                        "yyyy-MM-dd'T'HH:mm:ss", dateTime, "UTC");
                }
                if (!isMissing(value, "expireDatePoint"))
                {
                    dateTime = optStringOr(value, "expireDatePoint", "");
                    expireDatePoint = CommonUtils.parseDate(
                        "yyyy-MM-dd'T'HH:mm:ss", dateTime, "UTC");
                }

                dateTime = optStringOr(value, "rankCode", null);
                if (!TextUtils.isEmpty(dateTime))
                {
                    int rank = RankConstants.rankKeys.indexOf(dateTime);
                }
            }
        }
    }
}
