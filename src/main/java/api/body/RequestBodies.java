/*
 * Builds the JSON request bodies for the app's account, card, shop, coupon, news and device calls
 * from parameter records. Each nested class extends JSONObject, so constructing one produces the
 * finished body. Each constructor copies fields from its parameter record under the names in its
 * own KEYS array, in index order. Each body starts with "customer" taken from param.code, and most
 * also carry "token" from param.label. Optional values are left out when they are empty, null or
 * not positive, and id sets go through the shared toJsonArray helper, which drops null entries.
 */
package api.body;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.AccountGetParams;
import app.data.AccountLeaveParams;
import app.data.AccountRegisterParams;
import app.data.AccountRequestParams;
import app.data.AuthCodeResendParams;
import app.data.BaseRecord;
import app.data.CardBalanceParams;
import app.data.CardImageParams;
import app.data.CardInfoParams;
import app.data.CardMergeParams;
import app.data.CategoryNewsParams;
import app.data.ConfirmAuthCodeParams;
import app.data.CouponApplyParams;
import app.data.CouponListParams;
import app.data.DeviceParams;
import app.data.ExtendPointParams;
import app.data.FavoriteShopParams;
import app.data.FavoriteUpdateInfoParams;
import app.data.FavoriteUpdateParams;
import app.data.HistoryPageParams;
import app.data.KeywordSearchParams;
import app.data.LeafletImageParams;
import app.data.LoginParams;
import app.data.LogoutParams;
import app.data.MailChangeParams;
import app.data.MailChangeRequestParams;
import app.data.MenuCategoryParams;
import app.data.MenuItemParams;
import app.data.NearbyShopsParams;
import app.data.NewsListParams;
import app.data.OnetimeTokenParams;
import app.data.PasswordChangeParams;
import app.data.PasswordResetParams;
import app.data.PasswordResetRequestParams;
import app.data.ReAuthParams;
import app.data.RestorationParams;
import app.data.ShopCategoriesParams;
import app.data.ShopListParams;
import app.data.TwoStepAuthParams;
import app.data.UserDeleteParams;
import app.data.UserProfileParams;
import app.data.UserUpdateParams;
import app.model.MemberAddress;
import app.model.MemberProfile;
import app.log.Logger;
import app.http.ShopListCondition;
import app.util.CommonUtils;

/**
 * Holder for the body classes and their shared helper. The class keeps no state of its own, and
 * every nested type is a static JSONObject subclass whose fields are filled once, in its
 * constructor.
 */
public final class RequestBodies {

    /**
     * Converts a set of ids into a JSON array, skipping null entries.
     */
    public static JSONArray toJsonArray(Set<Long> set) {
        // The array follows the set's iteration order, so a LinkedHashSet keeps insertion order. A
        // null set, or a set holding only nulls, gives an empty array, and several callers check
        // length() on it to decide whether to send the key at all.
        JSONArray array = new JSONArray();
        if (set != null) {
            for (Long id : set) {
                if (id != null) {
                    array.put(id);
                }
            }
        }
        return array;
    }

    public static final class CardBalanceBody extends JSONObject {
        /**
         * The KEYS arrays are public and positional, because constructors read them by index.
         * Reordering an array changes which parameter field is sent under which name.
         */
        public static final String[] KEYS = {"customer", "token"};

        public CardBalanceBody(CardBalanceParams param) throws JSONException {
            // The constructors read KEYS through this local alias. The values written are the same
            // as when indexing KEYS directly.
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.label);
        }
    }

    public static final class PagedOpenAtBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "open_at", "offset", "limit"};

        public PagedOpenAtBody(NewsListParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.label);
            put(keys[2], param.tag);
            // total is sent as "limit" and count as "offset". For example, total 20 and count 40
            // give offset 40 and limit 20. A total of 0 or less sends neither key, so the request
            // carries no paging at all.
            int limit = param.total;
            // Paging is only sent when a limit is set
            if (limit > 0) {
                put(keys[3], param.count);
                put(keys[4], limit);
            }
        }
    }

    public static final class ShopParentCategoryBody extends JSONObject {
        public static final String[] KEYS = {"customer", "open_at", "parent_category_id", "shop_id"};

        public ShopParentCategoryBody(MenuCategoryParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.tag);
            // start and end are unboxed through toString, so both must be non-null. They are sent
            // as decimal strings, so 12 becomes "12" rather than a JSON number.
            Long parentCategoryId = param.start;
            put(keys[2], parentCategoryId.toString());
            Long shopId = param.end;
            put(keys[3], shopId.toString());
        }
    }

    public static final class ShopCategoryBody extends JSONObject {
        public static final String[] KEYS = {"customer", "open_at", "category_id", "shop_id"};

        public ShopCategoryBody(MenuItemParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.tag);
            // Same layout as ShopParentCategoryBody, except that start is sent as "category_id"
            // instead of "parent_category_id". Both ids must be non-null.
            Long categoryId = param.start;
            put(keys[2], categoryId.toString());
            Long shopId = param.end;
            put(keys[3], shopId.toString());
        }
    }

    public static final class CardInfoBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token"};

        public CardInfoBody(CardInfoParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.label);
        }
    }

    public static final class PagedBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "offset", "limit"};

        /**
         * Same paging rule as PagedOpenAtBody, just without "open_at": both offset and limit are
         * sent only when total is greater than zero.
         */
        public PagedBody(HistoryPageParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.label);
            int limit = param.total;
            // Paging is only sent when a limit is set
            if (limit > 0) {
                put(keys[2], param.count);
                put(keys[3], limit);
            }
        }
    }

    public static final class SearchBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "open_at"};

        public SearchBody(ShopListParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.label);
            put(keys[2], param.tag);
            // With no condition at all, the body holds only customer, token and open_at.
            ShopListCondition filter = param.geo;
            if (filter != null) {
                // Only this search type sends keyword and id filters besides the parent id
                if (filter.searchType != 4) {
                    Long parentId = filter.categoryId;
                    // A null or non-positive category id leaves out "parent_id". For example, 0
                    // sends nothing, and 7 sends "7" as a string.
                    if (parentId != null && parentId > 0L) {
                        put("parent_id", parentId.toString());
                    }
                } else {
                    Long parentId = filter.categoryId;
                    if (parentId != null && parentId > 0L) {
                        put("parent_id", parentId.toString());
                    }
                    String keyword = filter.keyword;
                    if (!TextUtils.isEmpty(keyword)) {
                        put("keyword", keyword);
                    }
                    Set<Long> genreIds = filter.genreIds;
                    // The helper drops nulls, so a set holding only null ids ends up with no
                    // "genre_ids" key, just like an empty set. The shop and payment id sets below
                    // follow the same rule.
                    if (genreIds != null) {
                        JSONArray array = RequestBodies.toJsonArray(genreIds);
                        if (array.length() > 0) {
                            put("genre_ids", array);
                        }
                    }
                    Set<Long> shopIds = filter.targetIds;
                    if (shopIds != null) {
                        JSONArray array = RequestBodies.toJsonArray(shopIds);
                        if (array.length() > 0) {
                            put("shop_ids", array);
                        }
                    }
                    Set<Long> paymentServiceIds = filter.paymentIds;
                    if (paymentServiceIds != null) {
                        JSONArray array = RequestBodies.toJsonArray(paymentServiceIds);
                        if (array.length() > 0) {
                            put("payment_service_ids", array);
                        }
                    }
                }
            }
        }
    }

    public static final class CouponListBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "open_at", "shop_ids"};

        public CouponListBody(CouponListParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.label);
            put(keys[2], param.tag);
            // A null or empty id set sends no "shop_ids" key. The server therefore receives either
            // a non-empty array or no filter at all.
            JSONArray array = RequestBodies.toJsonArray(param.ids);
            if (array.length() > 0) {
                put(keys[3], array);
            }
        }
    }

    public static final class CouponBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "coupon_id"};

        public CouponBody(CouponApplyParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.label);
            // The coupon id must be non-null because it is unboxed through toString. It is sent as
            // a string.
            Long couponId = param.couponId;
            put(keys[2], couponId.toString());
        }
    }

    public static final class ProfileBody extends JSONObject {
        /**
         * The constructor reads indexes 2 through 16 one by one, and KEYS is read again further
         * down as allKeys. Adding or moving a name here shifts every field after it.
         */
        public static final String[] KEYS = {"customer", "token", "last_name", "first_name", "last_name_kana",
                "first_name_kana", "birthday", "zip", "prefecture", "city", "other", "tel", "reason_ids",
                "living_together", "purpose", "t_shop_id", "gender"};

        public ProfileBody(UserUpdateParams param) throws JSONException {
            String[] keys = KEYS;
            // index is used only by the favourite-shop loop further down. There it is both the
            // list position and the JSON array position.
            int index = 0;
            put(keys[0], param.code);
            put(keys[1], param.label);
            MemberProfile profile = param.profile;
            // Without a profile, the body carries only customer and token, and a warning is logged
            // instead of throwing.
            if (profile == null) {
                Logger.warn("entity is null");
            } else {
                String lastNameKey = keys[2];
                String lastName = profile.lastName;
                String empty = "";
                // Null name parts are sent as empty strings. That keeps all four name keys in the
                // body even when the profile lacks them.
                put(lastNameKey, lastName == null ? "" : lastName);
                String firstNameKey = keys[3];
                String firstName = profile.firstName;
                put(firstNameKey, firstName == null ? "" : firstName);
                String lastNameKanaKey = keys[4];
                String lastNameKana = profile.lastNameKana;
                put(lastNameKanaKey, lastNameKana == null ? "" : lastNameKana);
                String firstNameKanaKey = keys[5];
                String firstNameKana = profile.firstNameKana;
                put(firstNameKanaKey, firstNameKana == null ? "" : firstNameKana);
                Long birthday = profile.birthday;
                if (birthday != null) {
                    // The birthday value goes to CommonUtils.formatDate with the "yyyy-MM-dd"
                    // pattern. When the birthday is null, the "birthday" key is left out rather
                    // than sent empty.
                    put(keys[6], CommonUtils.formatDate(birthday.longValue(), "yyyy-MM-dd", null));
                }
                MemberAddress address = profile.address;
                // The address parts follow the same null-to-empty rule as the names. As a result,
                // zip, prefecture, city and other are always sent as strings.
                String zipKey = keys[7];
                String zip = address.zip;
                put(zipKey, zip == null ? "" : zip);
                String prefectureKey = keys[8];
                String prefecture = address.prefecture;
                put(prefectureKey, prefecture == null ? "" : prefecture);
                String cityKey = keys[9];
                String city = address.city;
                put(cityKey, city == null ? "" : city);
                String otherKey = keys[10];
                String other = address.other;
                put(otherKey, other == null ? "" : other);
                String telKey = keys[11];
                String tel = profile.tel;
                put(telKey, tel != null ? tel : empty);
                ArrayList<Long> reasonIds = profile.reasonIds;
                // Copying into a LinkedHashSet removes duplicate reason ids but keeps their first
                // order. For example, [3, 3, 5] becomes [3, 5]. A null list sends an empty array.
                JSONArray reasonArray = reasonIds != null
                        ? RequestBodies.toJsonArray(new LinkedHashSet<>(reasonIds)) : new JSONArray();
                put(keys[12], reasonArray);
                Integer livingTogether = profile.livingTogether;
                // Zero or a negative value is sent as JSON null. JSONObject.NULL keeps the key in
                // the body, whereas org.json's put with a plain Java null removes the key instead.
                if (livingTogether.intValue() <= 0) {
                    put(keys[13], JSONObject.NULL);
                } else {
                    put(keys[13], livingTogether);
                }
                put(keys[14], profile.purpose);
                ArrayList<Long> shopIds = profile.favoriteShopIds;
                JSONArray shopArray = new JSONArray();
                if (shopIds != null) {
                    // Each positive id is written at its own list position. For example, [5, 7, 0]
                    // gives [5, 7], while [5, 0, 7] gives [5, null, 7], because org.json pads the
                    // skipped slot with null when a later index is written.
                    for (; index < shopIds.size(); index++) {
                        Long shopId = shopIds.get(index);
                        if (shopId > 0L) {
                            shopArray.put(index, shopId);
                        }
                    }
                }
                // This is the same KEYS array as keys, read again for the last three entries.
                String[] allKeys = KEYS;
                put(allKeys[15], shopArray);
                Integer gender = profile.gender;
                // Same rule as "living_together": a gender of zero or below is sent as an explicit
                // JSON null, otherwise as its number.
                if (gender.intValue() <= 0) {
                    put(allKeys[16], JSONObject.NULL);
                } else {
                    put(allKeys[16], gender);
                }
            }
        }
    }

    public static final class UserProfileBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token"};

        /**
         * UserProfileBody, UserDeleteBody, LogoutBody and AccountLeaveBody share this two-key
         * layout. Each takes its own parameter type.
         */
        public UserProfileBody(UserProfileParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.label);
        }
    }

    public static final class UserDeleteBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token"};

        public UserDeleteBody(UserDeleteParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.label);
        }
    }

    public static final class DeviceTokenBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "device_token"};

        public DeviceTokenBody(DeviceParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.label);
            // The device token comes from param.text and is sent unchanged.
            put(keys[2], param.text);
        }
    }

    public static final class PushSettingBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "device_token", "type", "is_push"};

        public PushSettingBody(DeviceParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.label);
            put(keys[2], param.text);
            // "type" is the fixed number 2 for every push-setting body. The boolean flag is sent
            // as 1 when set and 0 when not, not as a JSON boolean.
            put(keys[3], 2);
            int push = param.flagged ? 1 : 0;
            put(keys[4], push);
        }
    }

    public static final class LogoutBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token"};

        public LogoutBody(LogoutParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.label);
        }
    }

    public static final class AccountRequestBody extends JSONObject {
        public static final String[] KEYS = {"customer", "email"};

        public AccountRequestBody(AccountRequestParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            // The email value is read from param.name.
            put(keys[1], param.name);
        }
    }

    public static final class LoginBody extends JSONObject {
        public static final String[] KEYS = {"customer", "email", "password", "is_register"};

        public LoginBody(LoginParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.name);
            // The password is read from param.address. "is_register" carries param.enabled as a
            // JSON boolean.
            put(keys[2], param.address);
            put(keys[3], param.enabled);
        }
    }

    public static final class RegisterBody extends JSONObject {
        public static final String[] KEYS = {"customer", "email", "password", "keyword", "auth_code", "card_number",
                "pin_code"};

        public RegisterBody(AccountRegisterParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.email);
            put(keys[2], param.password);
            put(keys[3], param.keyword);
            put(keys[4], param.authCode);
            // The card is only sent when both number and pin are given
            if (!param.cardNumber.isEmpty() && !param.pinCode.isEmpty()) {
                put(keys[5], param.cardNumber);
                put(keys[6], param.pinCode);
            }
        }
    }

    public static final class MailChangeRequestBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "email"};

        public MailChangeRequestBody(MailChangeRequestParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.label);
            // The new email is read from param.name.
            put(keys[2], param.name);
        }
    }

    public static final class MailChangeBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "email", "auth_code"};

        public MailChangeBody(MailChangeParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.label);
            put(keys[2], param.name);
            // The auth code for the address change is read from param.phone.
            put(keys[3], param.phone);
        }
    }

    public static final class ReAuthBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "password"};

        public ReAuthBody(ReAuthParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.label);
            // The password is read from param.address. NewPasswordBody below uses the same
            // three-key layout with its own parameter type.
            put(keys[2], param.address);
        }
    }

    public static final class NewPasswordBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "password"};

        public NewPasswordBody(PasswordChangeParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.label);
            put(keys[2], param.address);
        }
    }

    public static final class RestorationBody extends JSONObject {
        public static final String[] KEYS = {"customer", "email", "password", "keyword"};

        public RestorationBody(RestorationParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            // The values come from param.name for email, param.address for password, and
            // param.email for keyword.
            put(keys[1], param.name);
            put(keys[2], param.address);
            put(keys[3], param.email);
        }
    }

    public static final class AccountLeaveBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token"};

        public AccountLeaveBody(AccountLeaveParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.label);
        }
    }

    public static final class ExtendPointBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "old_number", "name"};

        public ExtendPointBody(ExtendPointParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.label);
            put(keys[2], null);
            put(keys[3], null);
        }
    }

    public static final class MemberLookupBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "member_number", "email"};

        public MemberLookupBody(AccountGetParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.label);
            String memberNumber = param.alias;
            // Both lookup keys are optional, and either, both or neither may be sent. For example,
            // an empty alias with a set email sends only "email" besides customer and token.
            if (memberNumber != null && !memberNumber.isEmpty()) {
                put(keys[2], memberNumber);
            }
            String email = param.name;
            if (email != null && !email.isEmpty()) {
                put(keys[3], email);
            }
        }
    }

    public static final class CardMergeBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "new_card_no", "new_pin_code"};

        public CardMergeBody(CardMergeParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.label);
            // The new card number is read from param.note and the new PIN from param.extra.
            put(keys[2], param.note);
            put(keys[3], param.extra);
        }
    }

    public static final class CardTypeBody extends JSONObject {
        public static final String[] KEYS = {"customer", "card_type"};

        public CardTypeBody(CardImageParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            // The card type comes from param.text.
            put(keys[1], param.text);
        }
    }

    public static final class PasswordResetRequestBody extends JSONObject {
        public static final String[] KEYS = {"customer", "email"};

        public PasswordResetRequestBody(PasswordResetRequestParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.name);
        }
    }

    public static final class ResetPasswordBody extends JSONObject {
        public static final String[] KEYS = {"customer", "email", "password", "auth_code"};

        public ResetPasswordBody(PasswordResetParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            // The values come from param.name for email, param.address for the new password, and
            // param.phone for the auth code.
            put(keys[1], param.name);
            put(keys[2], param.address);
            put(keys[3], param.phone);
        }
    }

    public static final class NearbyShopsBody extends JSONObject {
        public static final String[] KEYS = {"customer", "open_at", "latitude", "longitude", "limit", "distance", "token",
                "payment_service_ids"};

        public NearbyShopsBody(NearbyShopsParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.tag);
            // The coordinates are sent as strings, so a latitude of 35.5 becomes "35.5". In
            // contrast, "limit" is always the number 50, and "distance" is passed through
            // unchanged.
            put(keys[2], String.valueOf(param.location.latitude));
            put(keys[3], String.valueOf(param.location.longitude));
            put(keys[4], 50);
            put(keys[5], param.distance);
            put(keys[6], param.label);
            // Payment service ids are optional, and an empty or null set leaves the key out.
            JSONArray array = RequestBodies.toJsonArray(param.ids);
            if (array.length() > 0) {
                put(keys[7], array);
            }
        }
    }

    public static final class CategoriesBody extends JSONObject {
        public static final String[] KEYS = {"customer", "open_at", "parent_id"};

        public CategoriesBody(ShopCategoriesParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.tag);
            Long parentId = param.parentId;
            // The parent id is unboxed for the comparison, so it must be non-null. A value of 0 or
            // below sends only customer and open_at.
            if (parentId > 0L) {
                put(keys[2], parentId.toString());
            }
        }
    }

    public static final class FavoriteUpdateBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token"};

        public FavoriteUpdateBody(FavoriteUpdateParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.label);
            // "adds" is always present, even when the id set is null or empty, in which case it is
            // sent as [].
            put("adds", RequestBodies.toJsonArray(param.ids));
        }
    }

    public static final class KeywordSearchBody extends JSONObject {
        public static final String[] KEYS = {"customer", "open_at", "keyword"};

        public KeywordSearchBody(KeywordSearchParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.tag);
            // The keyword is taken from param.text and sent unchanged, even when empty.
            put(keys[2], param.text);
        }
    }

    public static final class LeafletImageBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "open_at"};

        public LeafletImageBody(LeafletImageParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.label);
            // The open_at value comes from param.tag, as in the other bodies that send it.
            put(keys[2], param.tag);
        }
    }

    public static final class CategoryNewsBody extends JSONObject {
        public static final String[] KEYS = {"customer", "open_at", "parent_id"};

        public CategoryNewsBody(CategoryNewsParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.tag);
            Long parentId = param.parentId;
            // Same rule as CategoriesBody: a non-null id is required, and the key is sent only
            // when the id is greater than zero.
            if (parentId > 0L) {
                put(keys[2], parentId.toString());
            }
        }
    }

    public static final class FavoriteShopListBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token"};

        /**
         * Taking a BaseRecord lets any record with code and label build this body.
         */
        public FavoriteShopListBody(BaseRecord param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.label);
        }
    }

    public static final class ShopIdsBody extends JSONObject {
        public static final String[] KEYS = {"customer", "shop_ids"};

        public ShopIdsBody(FavoriteUpdateInfoParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            JSONArray array = RequestBodies.toJsonArray(null);
            put(keys[1], array);
        }
    }

    public static final class VerifyCodeBody extends JSONObject {
        public static final String[] KEYS = {"customer", "email", "auth_code"};

        public VerifyCodeBody(TwoStepAuthParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            // The email comes from param.name and the code from param.authCode.
            put(keys[1], param.name);
            put(keys[2], param.authCode);
        }
    }

    public static final class AuthCodeResendBody extends JSONObject {
        public static final String[] KEYS = {"customer", "email"};

        public AuthCodeResendBody(AuthCodeResendParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            // Same two-key layout as PasswordResetRequestBody and AccountRequestBody, with the
            // email read from param.name.
            put(keys[1], param.name);
        }
    }

    public static final class AuthCodeBody extends JSONObject {
        public static final String[] KEYS = {"customer", "type", "auth_code", "email_auth_code"};

        public AuthCodeBody(ConfirmAuthCodeParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            // "type" is also sent as a number, alongside the two codes. Any type other than 0, 1
            // or 2, for example 3, sends neither "email" nor "token".
            int type = param.type;
            put(keys[1], type);
            put(keys[2], param.authCode);
            put(keys[3], param.emailAuthCode);
            // Types 0 and 1 identify by email, type 2 by token
            if (type != 0 && type != 1) {
                if (type == 2) {
                    put("token", param.label);
                }
            } else {
                put("email", param.name);
            }
        }
    }

    public static final class FavoriteShopBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "id"};

        public FavoriteShopBody(FavoriteShopParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.label);
            // Unlike most ids in this file, the shop id is put as given rather than converted to a
            // string.
            put(keys[2], param.shopId);
        }
    }

    public static final class OnetimeTokenBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token"};

        public OnetimeTokenBody(OnetimeTokenParams param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.code);
            put(keys[1], param.label);
        }
    }

    public static final class CustomerBody extends JSONObject {
        public static final String[] KEYS = {"customer"};

        public CustomerBody(BaseRecord param) throws JSONException {
            // This body sends nothing but the customer value.
            put(KEYS[0], param.code);
        }
    }
}
