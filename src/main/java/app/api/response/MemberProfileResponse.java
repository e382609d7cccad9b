/*
 * Builds a MemberProfile from a profile reply: names, birthday, numeric codes, a postal address
 * and two ID lists. A "value" that is present but not an object yields a profile flagged locked
 * and otherwise empty. A missing "value" leaves memberProfile null.
 */
package app.api.response;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.CommonUtils;
import app.model.MemberAddress;
import app.model.MemberProfile;

/*
 * ユーザーのプロフィール
 */
public final class MemberProfileResponse extends BaseResponse
{
    public MemberProfile memberProfile;

    public MemberProfileResponse()
    {
        memberProfile = null;
    }

    public final void parseResponse(JSONObject jsonValue) throws JSONException
    {
        if (!checkResult(jsonValue))
            return;

        if (jsonValue.has("value"))
        {
            memberProfile = new MemberProfile();
            JSONObject value = jsonValue.optJSONObject("value");
            // optJSONObject returns null when "value" is not a JSON object, such as an empty array
            // or a string, and that case is recorded as a locked profile.
            if (value == null)
            {
                memberProfile.locked = true;
                return;
            }

            memberProfile.lastName = optStringOr(value, "last_name", "");
            memberProfile.firstName = optStringOr(value, "first_name", "");
            memberProfile.lastNameKana = optStringOr(value, "last_name_kana", "");
            memberProfile.firstNameKana = optStringOr(value, "first_name_kana", "");

            // A missing or empty birthday leaves the profile's birthday null rather than a parsed date.
            String birthday = optStringOr(value, "birthday", null);
            Long lDate = null;
            if (!TextUtils.isEmpty(birthday))
            {
                // Unlike the other timestamps in this package, the birthday is parsed with a null
                // zone argument instead of "UTC".
                lDate = CommonUtils.parseDate("yyyy-MM-dd'T'HH:mm:ss", birthday, null);
            }
            memberProfile.birthday = lDate;
            // These numeric codes default to 0 when absent.
            memberProfile.gender = value.optInt("gender", 0);
            memberProfile.livingTogether = value.optInt("living_together", 0);
            memberProfile.purpose = value.optInt("purpose", 0);

            // Address parts go into their own MemberAddress object, each with "" as its fallback.
            MemberAddress aContact = new MemberAddress();
            aContact.zip = optStringOr(value, "zip", "");
            aContact.prefecture = optStringOr(value, "prefecture", "");
            aContact.city = optStringOr(value, "city", "");
            aContact.other = optStringOr(value, "other", "");
            memberProfile.address = aContact;
            memberProfile.tel = optStringOr(value, "tel", "");

            // list reason
            ArrayList<Long> listLng = new ArrayList<>();
            // An absent reason_ids key gives an empty list rather than null. An element that is
            // not a number is stored as 0, because optLong returns 0 for it.
            JSONArray jsonArr = value.optJSONArray("reason_ids");
            if (jsonArr != null)
            {
                int size = jsonArr.length();
                for (int i = 0; i < size; i++)
                {
                    listLng.add(jsonArr.optLong(i));
                }
            }
            memberProfile.reasonIds = listLng;

            // list shop
            listLng = new ArrayList<>();
            // A new list was created above, so reasonIds and favoriteShopIds never share one instance.
            jsonArr = value.optJSONArray("t_shop_id");
            // Favorite shop IDs come from the t_shop_id array and follow the same rules: an absent
            // key gives an empty list, and non-numeric entries become 0.
            if (jsonArr != null)
            {
                int size = jsonArr.length();
                for (int i = 0; i < size; i++)
                {
                    listLng.add(jsonArr.optLong(i));
                }
            }
            memberProfile.favoriteShopIds = listLng;
        }
    }
}
