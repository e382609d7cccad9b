/*
 * Turns shop replies into Place objects. parseShops checks the result, walks the value array and
 * hands each entry to parseShop. parseShop fills one Place with its nested payment services and
 * genres, and returns null on any JSONException so that entry is skipped. It also takes a single
 * shop object on its own and returns null for a null argument.
 */
package app.api.response;

import java.util.ArrayList;

import app.log.Logger;
import app.model.Place;
import app.model.PaymentServiceRecord;
import app.model.GenreRecord;
import app.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopResponse extends BaseResponse
{
	public ArrayList<Place> shops;

	public ShopResponse()
	{
		this.shops = null;
	}

	public Place parseShop(final JSONObject json)
	{
		if (json == null)
			return null;
		final Place shop = new Place();
		try
		{
			// id, code, name and is_favorite are required. The other text fields fall back to ""
			// when absent or JSON null.
			shop.shopId = json.getLong("id");
			shop.code = json.getString("code");
			shop.name = json.getString("name");
			shop.postalCode = this.optStringOr(json, "zip", "");
			shop.prefecture = this.optStringOr(json, "prefecture", "");
			shop.city = this.optStringOr(json, "city", "");
			shop.street = this.optStringOr(json, "other", "");
			shop.tel = this.optStringOr(json, "tel", "");
			// Coordinates are kept as strings and are "" when missing.
			shop.latitude = this.optStringOr(json, "latitude", "");
			shop.longitude = this.optStringOr(json, "longitude", "");
			shop.introduction = this.optStringOr(json, "introduction", "");
			shop.thumbUrl = this.optStringOr(json, "thumb_url", "");
			// modified and close_at are parsed as UTC with the yyyy-MM-dd'T'HH:mm:ss pattern, and
			// a missing key passes "" to parseDate.
			shop.modifiedAt = CommonUtils.parseDate("yyyy-MM-dd'T'HH:mm:ss", this.optStringOr(json, "modified", ""), "UTC");
			shop.closeAt = CommonUtils.parseDate("yyyy-MM-dd'T'HH:mm:ss", this.optStringOr(json, "close_at", ""), "UTC");
			shop.favorite = CommonUtils.parseBoolean(json.getString("is_favorite"));
			// Both nested arrays are optional. When absent, payments and genres are empty lists,
			// never null.
			final JSONArray paymentArray = json.optJSONArray("m_payment_services");
			final ArrayList<PaymentServiceRecord> payments = new ArrayList<PaymentServiceRecord>();
			if (paymentArray != null)
			{
				for (int length = paymentArray.length(), i = 0; i < length; ++i)
				{
					// A non-object entry throws here, and the outer catch drops the whole shop,
					// not only that payment.
					final JSONObject paymentJson = paymentArray.getJSONObject(i);
					// Nested payments get name and URLs only; id is not read here.
					final PaymentServiceRecord payment = new PaymentServiceRecord();
					payment.name = this.optStringOr(paymentJson, "name", "");
					payment.iconUrl = this.optStringOr(paymentJson, "icon_url", "");
					payment.detailUrl = this.optStringOr(paymentJson, "detail_url", "");
					payments.add(payment);
				}
			}
			shop.paymentServices = payments;
			final JSONArray genreArray = json.optJSONArray("m_genres");
			final ArrayList<GenreRecord> genres = new ArrayList<GenreRecord>();
			if (genreArray != null)
			{
				final int length2 = genreArray.length();
				for (int j = 0; j < length2; ++j)
				{
					final JSONObject genreJson = genreArray.getJSONObject(j);
					final GenreRecord genre = new GenreRecord();
					genre.name = this.optStringOr(genreJson, "name", "");
					genre.iconUrl = this.optStringOr(genreJson, "icon_url", "");
					genre.detailUrl = this.optStringOr(genreJson, "detail_url", "");
					genres.add(genre);
				}
			}
			shop.genres = genres;
			return shop;
		}
		catch (JSONException ex)
		{
			Logger.error(ex + "");
			return null;
		}
	}

	public final void parseShops(final JSONObject json) throws JSONException
	{
		if (!this.checkResult(json))
			return;
		if (json.has("value"))
		{
			this.shops = new ArrayList<Place>();
			final JSONArray items = json.getJSONArray("value");
			for (int length = items.length(), i = 0; i < length; ++i)
			{
				// getJSONObject runs before parseShop's try, so a non-object entry throws out of
				// parseShops with shops partly filled.
				final Place shop = this.parseShop(items.getJSONObject(i));
				if (shop != null)
					this.shops.add(shop);
			}
		}
	}
}
