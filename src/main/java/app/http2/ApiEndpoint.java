/*
 * Lists the server calls the app can make, with each constant holding an HTTP method label and the
 * pieces a caller combines into a request address. The fields are public and final, so callers
 * read them straight off a constant, and the enum has no methods of its own. Almost every constant
 * is a POST to a path under the relative base "api", with version "v3" and an empty prefix.
 * HTTP_REQ_POSTCODE_SEARCH is the exception: it has the label "GET_OTHER", an absolute https base,
 * and a null prefix and version.
 */
package app.http2;

public enum ApiEndpoint {
    /**
     * Arguments go in the order (httpMethod, prefix, base, path, version), the same order as the
     * private constructor takes them. A new entry must keep that order, or the path would end up
     * in the wrong field. Paths are slash-separated resource/action pairs such as "card/balance".
     */
    HTTP_REQ_GET_CARD_BALANCE("POST", "", "api", "card/balance", "v3")
    , HTTP_REQ_GET_INFO_MESSAGE("POST", "", "api", "news/lists", "v3")
    , HTTP_REQ_GET_MENU_CATEGORY("POST", "", "api", "item/category", "v3")
    , HTTP_REQ_GET_MENU_ITEM("POST", "", "api", "item/lists", "v3")
    , HTTP_REQ_GET_CARD_INFO("POST", "", "api", "card/info", "v3")
    , HTTP_REQ_GET_CARD_HIST("POST", "", "api", "card/history", "v3")
    , HTTP_REQ_GET_POINT_HIST("POST", "", "api", "card/pointHistory", "v3")
    , HTTP_REQ_GET_SHOP_LIST("POST", "", "api", "shop/lists", "v3")
    , HTTP_REQ_GET_COUPON_LIST("POST", "", "api", "coupon/lists", "v3")
    , HTTP_REQ_NOTIFY_COUPON_APPLY("POST", "", "api", "coupon/apply", "v3")
    , HTTP_REQ_UPDATE_USER("POST", "", "api", "user/update", "v3")
    , HTTP_REQ_GET_USER_PROFILE("POST", "", "api", "user/profile", "v3")
    , HTTP_REQ_DELETE_USER("POST", "", "api", "user/delete", "v3")
    , HTTP_REQ_GET_DEVICE("POST", "", "api", "device/get", "v3")
    , HTTP_REQ_UPDATE_DEVICE("POST", "", "api", "device/update", "v3")
    , HTTP_REQ_LOGOUT("POST", "", "api", "account/logout", "v3")
    , HTTP_REQ_ACCOUNT_REQUEST("POST", "", "api", "account/request", "v3")
    , HTTP_REQ_LOGIN("POST", "", "api", "account/login", "v3")
    , HTTP_REQ_ACCOUNT_REGISTER("POST", "", "api", "account/register", "v3")
    , HTTP_REQ_ACCOUNT_MAIL_CHANGE_REQUEST("POST", "", "api", "account/mailChangeRequest", "v3")
    , HTTP_REQ_ACCOUNT_MAIL_CHANGE("POST", "", "api", "account/mailChange", "v3")
    , HTTP_REQ_ACCOUNT_RE_AUTH("POST", "", "api", "account/reAuth", "v3")
    , HTTP_REQ_ACCOUNT_PASSWORD_CHANGE("POST", "", "api", "account/passwordChange", "v3")
    , HTTP_REQ_ACCOUNT_RESTORATION("POST", "", "api", "account/restoration", "v3")
    , HTTP_REQ_ACCOUNT_LEAVE("POST", "", "api", "account/leave", "v3")
    , HTTP_REQ_GET_USER_INFO_GUIDE("POST", "", "api", "corpration/memberInformation", "v3")
    , HTTP_REQ_GET_PRIVACY_POLICY_URL("POST", "", "api", "corpration/privacyPolicy", "v3")
    , HTTP_REQ_GET_TERM_OF_SERVICE_URL("POST", "", "api", "corpration/termsOfService", "v3")
    , HTTP_REQ_GET_SERVICE_NAME("POST", "", "api", "corpration/serviceName", "v3")
    , HTTP_REQ_EXTEND_POINT("POST", "", "api", "exSankai/extendPoint", "v3")
    , HTTP_REQ_ACCOUNT_GET("POST", "", "api", "account/get", "v3")
    , HTTP_REQ_GET_HOME_IMAGE("POST", "", "api", "image/top", "v3")
    , HTTP_REQ_CARD_MERGE("POST", "", "api", "card/merge", "v3")
    , HTTP_REQ_GET_CARD_IMAGE("POST", "", "api", "card/getCardImage", "v3")
    , HTTP_REQ_ACCOUNT_PASSWORD_RESET_REQUEST("POST", "", "api", "account/passwordResetRequest", "v3")
    , HTTP_REQ_ACCOUNT_PASSWORD_RESET("POST", "", "api", "account/passwordReset", "v3")
    , HTTP_REQ_SEARCH_SHOP("POST", "", "api", "shop/distance", "v3")
    , HTTP_REQ_SHOP_CATEGORIES("POST", "", "api", "shop/categories", "v3")
    , HTTP_REQ_SET_FAVORITE_SHOP("POST", "", "api", "shop/favoriteUpdate", "v3")
    , HTTP_REQ_KEYWORD_SEARCH_SHOP("POST", "", "api", "shop/keyword", "v3")
    , HTTP_REQ_GET_LEAFLET_IMAGE_LIST("POST", "", "api", "flyer/images", "v3")
    , HTTP_REQ_GET_REASON_LIST("POST", "", "api", "user/reason", "v3")
    , HTTP_REQ_GET_SHOP_GENRE_LIST("POST", "", "api", "genre/lists", "v3")
    , HTTP_REQ_GET_SHOP_PAYMENT_LIST("POST", "", "api", "payment/lists", "v3")
    , HTTP_REQ_GET_SHOP_CATEGORY_NEWS("POST", "", "api", "shop/categoryNews", "v3")
    , HTTP_REQ_GET_FAVORITE_SHOP_LIST("POST", "", "api", "shop/favoriteLists", "v3")
    , HTTP_REQ_GET_FAVORITE_SHOP_UPDATE_INFO("POST", "", "api", "shop/favoriteUpdateInfo", "v3")
    , HTTP_REQ_TWO_STEP_AUTH("POST", "", "api", "account/emailAuth", "v3")
    , HTTP_REQ_TWO_STEP_AUTH_CODE_RESEND("POST", "", "api", "account/emailRetransmission", "v3")
    , HTTP_REQ_POSTCODE_SEARCH("GET_OTHER", null, "https://apis.postcode-jp.com/api/v3/", "postcodes", null)
    , HTTP_REQ_SEND_AUTH_CODE("POST", "", "api", "account/confirmEmailAuthCode", "v3")
    , HTTP_REQ_FAVORITE_SHOP_ADD("POST", "", "api", "user/favoriteAdd", "v3")
    , HTTP_REQ_FAVORITE_SHOP_DELETE("POST", "", "api", "user/favoriteDel", "v3")
    , HTTP_REQ_ONETIME_TOKEN("POST", "", "api", "token/tokenization", "v3")
    ;

    /**
     * The method label is a plain string, not an enum. Besides "POST" it can be "GET_OTHER", so
     * code that switches on it sees both values.
     */
    public final String httpMethod;
    /**
     * The prefix is empty for the relative entries but null for the postcode entry. Joining it
     * with + without a null check would put the text "null" into the address.
     */
    public final String prefix;
    /**
     * The base is either the relative segment "api" or a complete https URL that ends in a slash.
     */
    public final String base;
    public final String path;
    /**
     * The version is "v3" for the relative entries and null where base is already an absolute URL.
     */
    public final String version;



    private ApiEndpoint(String httpMethod, String prefix, String base, String path, String version) {
        this.httpMethod = httpMethod;
        this.prefix = prefix;
        this.base = base;
        this.path = path;
        this.version = version;
    }
}
