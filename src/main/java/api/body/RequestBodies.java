package api.body;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.param.AccountParam;
import api.param.AddsParam;
import api.param.AuthCodeParam;
import api.param.CardChangeParam;
import api.param.CardTransferParam;
import api.param.CardTypeParam;
import api.param.CategoriesParam;
import api.param.ChangeEmailParam;
import api.param.ConfirmEmailParam;
import api.param.CouponParam;
import api.param.CustomerParam;
import api.param.DeviceParam;
import api.param.EmailParam;
import api.param.GenresParam;
import api.param.IdParam;
import api.param.InfoParam;
import api.param.KeywordLoginParam;
import api.param.KeywordSearchParam;
import api.param.LoginParam;
import api.param.MemberLookupParam;
import api.param.MemberParam;
import api.param.NearbyShopsParam;
import api.param.NewPasswordParam;
import api.param.OpenAtParam;
import api.param.PagedOpenAtParam;
import api.param.PagedParam;
import api.param.PasswordParam;
import api.param.ProfileParam;
import api.param.RegisterParam;
import api.param.ResetEmailParam;
import api.param.ResetPasswordParam;
import api.param.SearchParam;
import api.param.SendCodeParam;
import api.param.SessionParam;
import api.param.ShopCategoryParam;
import api.param.ShopIdsParam;
import api.param.ShopParentCategoryParam;
import api.param.ShopsParam;
import api.param.StatusParam;
import api.param.TokenParam;
import api.param.UserParam;
import api.param.VerifyCodeParam;
import common.Enums;
import entity.AddressEntity;
import entity.ProfileEntity;
import log.Logger;
import model.SearchFilter;
import util.DateFormats;

/**
 * Each request's JSON body is built by subclassing JSONObject and filling it in the constructor.
 * Every body reads its key names from its own KEYS array by position, so reordering a KEYS array
 * changes which value lands under which name. Passing a Java null to put leaves the key out
 * entirely, whereas JSONObject.NULL keeps the key with a JSON null, and the bodies below rely on
 * both. Keys added by literal, such as "parent_id", "adds", "email" or "token", are not listed in
 * KEYS.
 */
public final class RequestBodies {

    /**
     * Converts a set of ids into a JSON array, skipping null entries.
     */
    public static JSONArray toJsonArray(Set<Long> set) {
        JSONArray array = new JSONArray();
        // A null set yields an empty array rather than null, so callers can test length() without
        // a null check. Element order follows the set's iteration order.
        if (set != null) {
            for (Long id : set) {
                if (id != null) {
                    array.put(id);
                }
            }
        }
        return array;
    }

    public static final class TokenBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token"};

        public TokenBody(TokenParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.token);
        }
    }

    public static final class PagedOpenAtBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "open_at", "offset", "limit"};

        public PagedOpenAtBody(PagedOpenAtParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.token);
            put(keys[2], param.openAt);
            int limit = param.limit;
            // Paging is only sent when a limit is set
            if (limit > 0) {
                // offset is dropped together with the limit, even when it is non-zero.
                put(keys[3], param.offset);
                put(keys[4], limit);
            }
        }
    }

    public static final class ShopParentCategoryBody extends JSONObject {
        public static final String[] KEYS = {"customer", "open_at", "parent_category_id", "shop_id"};

        public ShopParentCategoryBody(ShopParentCategoryParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.openAt);
            Long parentCategoryId = param.parentCategoryId;
            // Both ids are sent as decimal strings, so 12 becomes "12". Each must be non-null,
            // since toString() is called on it.
            put(keys[2], parentCategoryId.toString());
            Long shopId = param.shopId;
            put(keys[3], shopId.toString());
        }
    }

    public static final class ShopCategoryBody extends JSONObject {
        public static final String[] KEYS = {"customer", "open_at", "category_id", "shop_id"};

        public ShopCategoryBody(ShopCategoryParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.openAt);
            Long categoryId = param.categoryId;
            // Both ids are sent as decimal strings and must be non-null, since toString() is
            // called on them.
            put(keys[2], categoryId.toString());
            Long shopId = param.shopId;
            put(keys[3], shopId.toString());
        }
    }

    public static final class SessionBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token"};

        public SessionBody(SessionParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.token);
        }
    }

    public static final class PagedBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "offset", "limit"};

        public PagedBody(PagedParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.token);
            int limit = param.limit;
            // Paging is only sent when a limit is set
            if (limit > 0) {
                put(keys[2], param.offset);
                put(keys[3], limit);
            }
        }
    }

    public static final class SearchBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "open_at"};

        public SearchBody(SearchParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.token);
            put(keys[2], param.openAt);
            SearchFilter filter = param.filter;
            if (filter != null) {
                // Only this search type sends keyword and id filters besides the parent id
                if (Enums.ordinal(filter.type) != 3) {
                    Long parentId = filter.parentId;
                    if (parentId != null && parentId > 0L) {
                        // The id goes out as a decimal string, so 42 becomes "42".
                        put("parent_id", parentId.toString());
                    }
                } else {
                    Long parentId = filter.parentId;
                    if (parentId != null && parentId > 0L) {
                        put("parent_id", parentId.toString());
                    }
                    String keyword = filter.keyword;
                    if (!TextUtils.isEmpty(keyword)) {
                        put("keyword", keyword);
                    }
                    Set<Long> genreIds = filter.genreIds;
                    if (genreIds != null) {
                        JSONArray array = RequestBodies.toJsonArray(genreIds);
                        // An id set that is empty, or holds only nulls, is left out rather than
                        // sent as []. The same applies to shop_ids and payment_service_ids below.
                        if (array.length() > 0) {
                            put("genre_ids", array);
                        }
                    }
                    Set<Long> shopIds = filter.shopIds;
                    if (shopIds != null) {
                        JSONArray array = RequestBodies.toJsonArray(shopIds);
                        if (array.length() > 0) {
                            put("shop_ids", array);
                        }
                    }
                    Set<Long> paymentServiceIds = filter.paymentServiceIds;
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

    public static final class ShopsBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "open_at", "shop_ids"};

        public ShopsBody(ShopsParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.token);
            put(keys[2], param.openAt);
            JSONArray array = RequestBodies.toJsonArray(param.shopIds);
            // A null or empty id set leaves shop_ids out.
            if (array.length() > 0) {
                put(keys[3], array);
            }
        }
    }

    public static final class CouponBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "coupon_id"};

        public CouponBody(CouponParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.token);
            Long couponId = param.couponId;
            // couponId is sent as a decimal string and must be non-null.
            put(keys[2], couponId.toString());
        }
    }

    public static final class ProfileBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "last_name", "first_name", "last_name_kana",
                "first_name_kana", "birthday", "zip", "prefecture", "city", "other", "tel", "reason_ids",
                "living_together", "purpose", "t_shop_id", "gender"};

        public ProfileBody(ProfileParam param) throws JSONException {
            String[] keys = KEYS;
            int index = 0;
            put(keys[0], param.customer);
            put(keys[1], param.token);
            ProfileEntity profile = param.profile;
            // Without a profile only customer and token are sent, and nothing is thrown.
            if (profile == null) {
                Logger.warn("entity is null");
            } else {
                String lastNameKey = keys[2];
                String lastName = profile.lastName;
                String empty = "";
                // Missing name parts are sent as empty strings, so these keys are always present
                // when a profile is given.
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
                // birthday is the only profile field whose key is omitted when its value is
                // absent.
                if (birthday != null) {
                    put(keys[6], DateFormats.format(birthday.longValue(), "yyyy-MM-dd", null));
                }
                // A profile must carry an address, because its fields are read without a null
                // check.
                AddressEntity address = profile.address;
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
                // Duplicates collapse to their first occurrence and nulls are skipped, keeping
                // order, so [3, 1, 3, null] is sent as [3, 1]. A null list still sends the key,
                // with an empty array.
                JSONArray reasonArray = reasonIds != null
                        ? RequestBodies.toJsonArray(new LinkedHashSet<>(reasonIds)) : new JSONArray();
                put(keys[12], reasonArray);
                Integer livingTogether = profile.livingTogether;
                // A value of zero or below is sent as an explicit JSON null rather than omitted.
                // The field must not be null, since it is unboxed here.
                if (livingTogether.intValue() <= 0) {
                    put(keys[13], JSONObject.NULL);
                } else {
                    put(keys[13], livingTogether);
                }
                // Unlike the text fields around it, a null purpose leaves the key out.
                put(keys[14], profile.purpose);
                ArrayList<Long> shopIds = profile.shopIds;
                JSONArray shopArray = new JSONArray();
                if (shopIds != null) {
                    // Positive ids keep their list position because put(index, ...) pads any gap
                    // with null. So [5, 0, 7] is sent as [5, null, 7], while a trailing
                    // non-positive id is just dropped, so [5, 7, 0] becomes [5, 7]. A null entry
                    // fails on unboxing, so the list must not contain any.
                    for (; index < shopIds.size(); index++) {
                        Long shopId = shopIds.get(index);
                        if (shopId > 0L) {
                            shopArray.put(index, shopId);
                        }
                    }
                }
                String[] allKeys = KEYS;
                put(allKeys[15], shopArray);
                Integer gender = profile.gender;
                // As with living_together, zero or below is sent as JSON null, and a null gender
                // fails on unboxing.
                if (gender.intValue() <= 0) {
                    put(allKeys[16], JSONObject.NULL);
                } else {
                    put(allKeys[16], gender);
                }
            }
        }
    }

    public static final class StatusBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token"};

        public StatusBody(StatusParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.token);
        }
    }

    public static final class InfoBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token"};

        public InfoBody(InfoParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.token);
        }
    }

    public static final class DeviceTokenBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "device_token"};

        public DeviceTokenBody(DeviceParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.token);
            put(keys[2], param.deviceToken);
        }
    }

    public static final class PushSettingBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "device_token", "type", "is_push"};

        public PushSettingBody(DeviceParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.token);
            put(keys[2], param.deviceToken);
            // The type is fixed for this body, and only is_push varies with the param.
            put(keys[3], 2);
            // The flag goes out as 1 or 0, not as a JSON boolean.
            int push = param.push ? 1 : 0;
            put(keys[4], push);
        }
    }

    public static final class AccountBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token"};

        public AccountBody(AccountParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.token);
        }
    }

    public static final class EmailBody extends JSONObject {
        public static final String[] KEYS = {"customer", "email"};

        public EmailBody(EmailParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.email);
        }
    }

    public static final class LoginBody extends JSONObject {
        public static final String[] KEYS = {"customer", "email", "password", "is_register"};

        public LoginBody(LoginParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.email);
            put(keys[2], param.password);
            put(keys[3], param.register);
        }
    }

    public static final class RegisterBody extends JSONObject {
        public static final String[] KEYS = {"customer", "email", "password", "keyword", "auth_code", "card_number",
                "pin_code"};

        public RegisterBody(RegisterParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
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

    public static final class ChangeEmailBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "email"};

        public ChangeEmailBody(ChangeEmailParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.token);
            put(keys[2], param.email);
        }
    }

    public static final class ConfirmEmailBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "email", "auth_code"};

        public ConfirmEmailBody(ConfirmEmailParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.token);
            put(keys[2], param.email);
            put(keys[3], param.authCode);
        }
    }

    public static final class PasswordBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "password"};

        public PasswordBody(PasswordParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.token);
            put(keys[2], param.password);
        }
    }

    public static final class NewPasswordBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "password"};

        public NewPasswordBody(NewPasswordParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.token);
            put(keys[2], param.password);
        }
    }

    public static final class KeywordLoginBody extends JSONObject {
        public static final String[] KEYS = {"customer", "email", "password", "keyword"};

        public KeywordLoginBody(KeywordLoginParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.email);
            put(keys[2], param.password);
            put(keys[3], param.keyword);
        }
    }

    public static final class UserBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token"};

        public UserBody(UserParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.token);
        }
    }

    public static final class CardTransferBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "old_number", "name"};

        public CardTransferBody(CardTransferParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.token);
            put(keys[2], null);
            put(keys[3], null);
        }
    }

    public static final class MemberLookupBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "member_number", "email"};

        public MemberLookupBody(MemberLookupParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.token);
            String memberNumber = param.memberNumber;
            // Each lookup key is handled on its own, so either, both or neither may be sent. Null
            // or empty values are left out.
            if (memberNumber != null && !memberNumber.isEmpty()) {
                put(keys[2], memberNumber);
            }
            String email = param.email;
            if (email != null && !email.isEmpty()) {
                put(keys[3], email);
            }
        }
    }

    public static final class CardChangeBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "new_card_no", "new_pin_code"};

        public CardChangeBody(CardChangeParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.token);
            put(keys[2], param.cardNumber);
            put(keys[3], param.pinCode);
        }
    }

    public static final class CardTypeBody extends JSONObject {
        public static final String[] KEYS = {"customer", "card_type"};

        public CardTypeBody(CardTypeParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.cardType);
        }
    }

    public static final class ResetEmailBody extends JSONObject {
        public static final String[] KEYS = {"customer", "email"};

        public ResetEmailBody(ResetEmailParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.email);
        }
    }

    public static final class ResetPasswordBody extends JSONObject {
        public static final String[] KEYS = {"customer", "email", "password", "auth_code"};

        public ResetPasswordBody(ResetPasswordParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.email);
            put(keys[2], param.password);
            put(keys[3], param.authCode);
        }
    }

    public static final class NearbyShopsBody extends JSONObject {
        public static final String[] KEYS = {"customer", "open_at", "latitude", "longitude", "limit", "distance", "token",
                "payment_service_ids"};

        public NearbyShopsBody(NearbyShopsParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.openAt);
            // Coordinates are sent as strings from String.valueOf, so 35.5 becomes "35.5".
            put(keys[2], String.valueOf(param.location.latitude));
            put(keys[3], String.valueOf(param.location.longitude));
            // The limit is fixed at 50 for this call and is not taken from the param.
            put(keys[4], 50);
            put(keys[5], param.distance);
            put(keys[6], param.token);
            JSONArray array = RequestBodies.toJsonArray(param.paymentServiceIds);
            // A null or empty set leaves payment_service_ids out.
            if (array.length() > 0) {
                put(keys[7], array);
            }
        }
    }

    public static final class CategoriesBody extends JSONObject {
        public static final String[] KEYS = {"customer", "open_at", "parent_id"};

        public CategoriesBody(CategoriesParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.openAt);
            Long parentId = param.parentId;
            // parentId must be non-null, since it is unboxed here. Zero or below leaves parent_id
            // out.
            if (parentId > 0L) {
                put(keys[2], parentId.toString());
            }
        }
    }

    public static final class AddsBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token"};

        public AddsBody(AddsParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.token);
            // adds is always sent, as [] when there are none, unlike the shop and payment id
            // arrays, which are left out when empty.
            put("adds", RequestBodies.toJsonArray(param.adds));
        }
    }

    public static final class KeywordSearchBody extends JSONObject {
        public static final String[] KEYS = {"customer", "open_at", "keyword"};

        public KeywordSearchBody(KeywordSearchParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.openAt);
            put(keys[2], param.searchWord);
        }
    }

    public static final class OpenAtBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "open_at"};

        public OpenAtBody(OpenAtParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.token);
            put(keys[2], param.openAt);
        }
    }

    public static final class GenresBody extends JSONObject {
        public static final String[] KEYS = {"customer", "open_at", "parent_id"};

        public GenresBody(GenresParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.openAt);
            Long parentId = param.parentId;
            // parentId must be non-null, since it is unboxed here. Zero or below leaves parent_id
            // out.
            if (parentId > 0L) {
                put(keys[2], parentId.toString());
            }
        }
    }

    public static final class CustomerTokenBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token"};

        public CustomerTokenBody(CustomerParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.token);
        }
    }

    public static final class ShopIdsBody extends JSONObject {
        public static final String[] KEYS = {"customer", "shop_ids"};

        public ShopIdsBody(ShopIdsParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            JSONArray array = RequestBodies.toJsonArray(null);
            put(keys[1], array);
        }
    }

    public static final class VerifyCodeBody extends JSONObject {
        public static final String[] KEYS = {"customer", "email", "auth_code"};

        public VerifyCodeBody(VerifyCodeParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.email);
            put(keys[2], param.verifyCode);
        }
    }

    public static final class SendCodeBody extends JSONObject {
        public static final String[] KEYS = {"customer", "email"};

        public SendCodeBody(SendCodeParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.email);
        }
    }

    public static final class AuthCodeBody extends JSONObject {
        public static final String[] KEYS = {"customer", "type", "auth_code", "email_auth_code"};

        public AuthCodeBody(AuthCodeParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            int type = param.type;
            put(keys[1], type);
            put(keys[2], param.code);
            put(keys[3], param.emailAuthCode);
            // Types 0 and 1 identify by email, type 2 by token
            if (type != 0 && type != 1) {
                // Any other type sends neither email nor token.
                if (type == 2) {
                    put("token", param.token);
                }
            } else {
                put("email", param.email);
            }
        }
    }

    public static final class IdBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token", "id"};

        public IdBody(IdParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.token);
            put(keys[2], param.id);
        }
    }

    public static final class MemberBody extends JSONObject {
        public static final String[] KEYS = {"customer", "token"};

        public MemberBody(MemberParam param) throws JSONException {
            String[] keys = KEYS;
            put(keys[0], param.customer);
            put(keys[1], param.token);
        }
    }

    public static final class CustomerBody extends JSONObject {
        public static final String[] KEYS = {"customer"};

        public CustomerBody(CustomerParam param) throws JSONException {
            put(KEYS[0], param.customer);
        }
    }
}
