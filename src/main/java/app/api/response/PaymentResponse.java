/*
 * Parses a payment service list into PaymentServiceRecord objects. payments stays null when
 * checkResult fails or value is absent.
 */
package app.api.response;

import java.util.ArrayList;

import app.log.Logger;
import app.model.PaymentServiceRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentResponse extends BaseResponse
{
	public ArrayList<PaymentServiceRecord> payments;

	public PaymentResponse()
	{
		this.payments = null;
	}

	public final void parse(final JSONObject json) throws JSONException
	{
		if (!this.checkResult(json))
			return;
		if (json.has("value"))
		{
			this.payments = new ArrayList<PaymentServiceRecord>();
			// This is outside the per-item try, so a non-array value throws out of parse with
			// payments empty.
			final JSONArray items = json.getJSONArray("value");
			final int length = items.length();
			for (int i = 0; i < length; ++i)
			{
                PaymentServiceRecord result = null;
				final JSONObject item = items.getJSONObject(i);
				if (item != null)
				{
					final PaymentServiceRecord payment = new PaymentServiceRecord();
					try
					{
						// id, name and icon_url are required, and a missing or ill-typed one skips
						// the entry. detail_url falls back to "".
						payment.id = item.getLong("id");
						payment.name = item.getString("name");
						payment.iconUrl = item.getString("icon_url");
						payment.detailUrl = item.optString("detail_url", "");
						result = payment;
					}
					catch (JSONException ex)
					{
						Logger.error(ex + "");
					}
				}
                // Skipped entries leave result null, so the list holds only complete records.
                if (result != null)
				    this.payments.add(result);
			}
		}
	}
}
