/*
 * Turns a response body into the response object for its endpoint. A null endpoint returns null
 * before the body is touched. Otherwise the body is parsed once into a JSONObject, and the switch
 * creates a new response of the endpoint's class and fills it through one of four entry points:
 * parseResponse, parse, parseShops or checkResult. The parser keeps no fields, so one instance can
 * serve any number of calls. Endpoints without a case of their own fall through to
 * ResultOnlyResponse.
 */
package parser;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.response.AccountRequestResponse;
import app.api.response.AddressResponse;
import app.api.response.AppBannerListResponse;
import app.api.response.AuthTokenResponse;
import app.api.response.BalanceResponse;
import app.api.response.BaseResponse;
import app.api.response.CampaignResponse;
import app.api.response.CardHistoryResponse;
import app.api.response.CardMergeResponse;
import app.api.response.CardResponse;
import app.api.response.CategoryNewsResponse;
import app.api.response.CouponApplyResponse;
import app.api.response.CouponListResponse;
import app.api.response.ExtendPointResponse;
import app.api.response.FavoriteAddResponse;
import app.api.response.FavoriteDeleteResponse;
import app.api.response.FavoriteUpdateInfoResponse;
import app.api.response.GenreListResponse;
import app.api.response.KeywordShopsResponse;
import app.api.response.LoginResponse;
import app.api.response.MailChangeRequestResponse;
import app.api.response.MemberCardResponse;
import app.api.response.MemberInformationResponse;
import app.api.response.MemberProfileResponse;
import app.api.response.MemberResponse;
import app.api.response.MenuCategoryResponse;
import app.api.response.MenuItemResponse;
import app.api.response.NearbyShopsResponse;
import app.api.response.NewsResponse;
import app.api.response.OnetimeTokenResponse;
import app.api.response.PasswordResetRequestResponse;
import app.api.response.PaymentResponse;
import app.api.response.PointHistoryResponse;
import app.api.response.PrivacyPolicyResponse;
import app.api.response.PushSettingResponse;
import app.api.response.ReasonListResponse;
import app.api.response.RestorationResponse;
import app.api.response.ResultOnlyResponse;
import app.api.response.ServiceNameResponse;
import app.api.response.ShopCategoryListResponse;
import app.api.response.ShopResponse;
import app.api.response.TermsOfServiceResponse;
import app.api.response.UrlResponse;
import app.http2.ApiEndpoint;

/**
 * レスポンスのJSONを、APIごとのレスポンスクラスに変換する
 */
public final class ResponseParser {

    /**
     * レスポンスを変換する
     * @param endpoint API
     * @param body レスポンスの本文(JSONオブジェクト)
     * @return 変換したレスポンス(endpointがnullの場合はnull)
     * @throws JSONException JSONとして読めない場合
     */
    public BaseResponse parse(ApiEndpoint endpoint, String body) throws JSONException {
        // This check runs before parsing, so a null endpoint never causes the body to be read,
        // even if the body is not JSON.
        if (endpoint == null) {
            return null;
        }
        // Built once and shared by whichever case runs; a JSONException thrown here propagates
        // before any response object exists.
        JSONObject json = new JSONObject(body);
        // Each case returns directly, so no case falls through to the next one.
        switch (endpoint) {
            // Card balance gives a BalanceResponse filled through parseResponse from the whole
            // body object.
            case HTTP_REQ_GET_CARD_BALANCE: {
                BalanceResponse response = new BalanceResponse();
                response.parseResponse(json);
                return response;
            }
            // Info messages come back as a NewsResponse read through parse rather than
            // parseResponse; each class is called by the entry point named in its case.
            case HTTP_REQ_GET_INFO_MESSAGE: {
                NewsResponse response = new NewsResponse();
                response.parse(json);
                return response;
            }
            // Menu categories and menu items each get their own class, and both are read through
            // parse.
            case HTTP_REQ_GET_MENU_CATEGORY: {
                MenuCategoryResponse response = new MenuCategoryResponse();
                response.parse(json);
                return response;
            }
            case HTTP_REQ_GET_MENU_ITEM: {
                MenuItemResponse response = new MenuItemResponse();
                response.parse(json);
                return response;
            }
            // Card info and card history, the next case, both use parseResponse on separate
            // classes.
            case HTTP_REQ_GET_CARD_INFO: {
                CardResponse response = new CardResponse();
                response.parseResponse(json);
                return response;
            }
            case HTTP_REQ_GET_CARD_HIST: {
                CardHistoryResponse response = new CardHistoryResponse();
                response.parseResponse(json);
                return response;
            }
            // Point history uses parse, unlike the card history above.
            case HTTP_REQ_GET_POINT_HIST: {
                PointHistoryResponse response = new PointHistoryResponse();
                response.parse(json);
                return response;
            }
            // Shop list, area search and keyword search are the three cases that use parseShops,
            // each on its own response class.
            case HTTP_REQ_GET_SHOP_LIST: {
                ShopResponse response = new ShopResponse();
                response.parseShops(json);
                return response;
            }
            case HTTP_REQ_GET_COUPON_LIST: {
                CouponListResponse response = new CouponListResponse();
                response.parseResponse(json);
                return response;
            }
            // Coupon apply is read with checkResult; restoration, point extension and card merge
            // are the other checkResult cases.
            case HTTP_REQ_NOTIFY_COUPON_APPLY: {
                CouponApplyResponse response = new CouponApplyResponse();
                response.checkResult(json);
                return response;
            }
            case HTTP_REQ_GET_USER_PROFILE: {
                MemberProfileResponse response = new MemberProfileResponse();
                response.parseResponse(json);
                return response;
            }
            // The device endpoint is read into a PushSettingResponse.
            case HTTP_REQ_GET_DEVICE: {
                PushSettingResponse response = new PushSettingResponse();
                response.parseResponse(json);
                return response;
            }
            case HTTP_REQ_ACCOUNT_REQUEST: {
                AccountRequestResponse response = new AccountRequestResponse();
                response.parse(json);
                return response;
            }
            // Login uses parseResponse, while the account request case before it and the
            // registration case after it use parse.
            case HTTP_REQ_LOGIN: {
                LoginResponse response = new LoginResponse();
                response.parseResponse(json);
                return response;
            }
            // Account registration returns a MemberCardResponse.
            case HTTP_REQ_ACCOUNT_REGISTER: {
                MemberCardResponse response = new MemberCardResponse();
                response.parse(json);
                return response;
            }
            case HTTP_REQ_ACCOUNT_MAIL_CHANGE_REQUEST: {
                MailChangeRequestResponse response = new MailChangeRequestResponse();
                response.parse(json);
                return response;
            }
            // Account restoration uses checkResult and returns a RestorationResponse.
            case HTTP_REQ_ACCOUNT_RESTORATION: {
                RestorationResponse response = new RestorationResponse();
                response.checkResult(json);
                return response;
            }
            case HTTP_REQ_GET_USER_INFO_GUIDE: {
                MemberInformationResponse response = new MemberInformationResponse();
                response.parseResponse(json);
                return response;
            }
            // Privacy policy uses parse, while terms of service, the next case, uses
            // parseResponse.
            case HTTP_REQ_GET_PRIVACY_POLICY_URL: {
                PrivacyPolicyResponse response = new PrivacyPolicyResponse();
                response.parse(json);
                return response;
            }
            case HTTP_REQ_GET_TERM_OF_SERVICE_URL: {
                TermsOfServiceResponse response = new TermsOfServiceResponse();
                response.parseResponse(json);
                return response;
            }
            case HTTP_REQ_GET_SERVICE_NAME: {
                ServiceNameResponse response = new ServiceNameResponse();
                response.parse(json);
                return response;
            }
            case HTTP_REQ_EXTEND_POINT: {
                ExtendPointResponse response = new ExtendPointResponse();
                response.checkResult(json);
                return response;
            }
            // Account fetch returns a MemberResponse read through parse.
            case HTTP_REQ_ACCOUNT_GET: {
                MemberResponse response = new MemberResponse();
                response.parse(json);
                return response;
            }
            // Home images come back as an AppBannerListResponse.
            case HTTP_REQ_GET_HOME_IMAGE: {
                AppBannerListResponse response = new AppBannerListResponse();
                response.parseResponse(json);
                return response;
            }
            case HTTP_REQ_CARD_MERGE: {
                CardMergeResponse response = new CardMergeResponse();
                response.checkResult(json);
                return response;
            }
            // The card image is read into a UrlResponse through parseResponse.
            case HTTP_REQ_GET_CARD_IMAGE: {
                UrlResponse response = new UrlResponse();
                response.parseResponse(json);
                return response;
            }
            case HTTP_REQ_ACCOUNT_PASSWORD_RESET_REQUEST: {
                PasswordResetRequestResponse response = new PasswordResetRequestResponse();
                response.parse(json);
                return response;
            }
            // Area shop search gets a NearbyShopsResponse, read with parseShops like the shop
            // list.
            case HTTP_REQ_SEARCH_SHOP: {
                NearbyShopsResponse response = new NearbyShopsResponse();
                response.parseShops(json);
                return response;
            }
            case HTTP_REQ_SHOP_CATEGORIES: {
                ShopCategoryListResponse response = new ShopCategoryListResponse();
                response.parseResponse(json);
                return response;
            }
            // Keyword search is the third parseShops case and uses KeywordShopsResponse.
            case HTTP_REQ_KEYWORD_SEARCH_SHOP: {
                KeywordShopsResponse response = new KeywordShopsResponse();
                response.parseShops(json);
                return response;
            }
            // The leaflet image list is read into a CampaignResponse.
            case HTTP_REQ_GET_LEAFLET_IMAGE_LIST: {
                CampaignResponse response = new CampaignResponse();
                response.parse(json);
                return response;
            }
            // The reason, genre and payment lists each use parse on their own class.
            case HTTP_REQ_GET_REASON_LIST: {
                ReasonListResponse response = new ReasonListResponse();
                response.parse(json);
                return response;
            }
            case HTTP_REQ_GET_SHOP_GENRE_LIST: {
                GenreListResponse response = new GenreListResponse();
                response.parse(json);
                return response;
            }
            case HTTP_REQ_GET_SHOP_PAYMENT_LIST: {
                PaymentResponse response = new PaymentResponse();
                response.parse(json);
                return response;
            }
            case HTTP_REQ_GET_SHOP_CATEGORY_NEWS: {
                CategoryNewsResponse response = new CategoryNewsResponse();
                response.parse(json);
                return response;
            }
            // Favorite-shop update info uses parseResponse.
            case HTTP_REQ_GET_FAVORITE_SHOP_UPDATE_INFO: {
                FavoriteUpdateInfoResponse response = new FavoriteUpdateInfoResponse();
                response.parseResponse(json);
                return response;
            }
            // Two-step auth gives an AuthTokenResponse.
            case HTTP_REQ_TWO_STEP_AUTH: {
                AuthTokenResponse response = new AuthTokenResponse();
                response.parseResponse(json);
                return response;
            }
            // Postcode search gives an AddressResponse.
            case HTTP_REQ_POSTCODE_SEARCH: {
                AddressResponse response = new AddressResponse();
                response.parseResponse(json);
                return response;
            }
            // Adding a favorite uses parse, while deleting one, the next case, uses parseResponse.
            case HTTP_REQ_FAVORITE_SHOP_ADD: {
                FavoriteAddResponse response = new FavoriteAddResponse();
                response.parse(json);
                return response;
            }
            case HTTP_REQ_FAVORITE_SHOP_DELETE: {
                FavoriteDeleteResponse response = new FavoriteDeleteResponse();
                response.parseResponse(json);
                return response;
            }
            // The one-time token uses parse and returns an OnetimeTokenResponse.
            case HTTP_REQ_ONETIME_TOKEN: {
                OnetimeTokenResponse response = new OnetimeTokenResponse();
                response.parse(json);
                return response;
            }
            // Any endpoint without its own case lands here, including any new enum constant, so a
            // new endpoint that needs its own class must get a case above.
            default: {
                // 結果のみのAPI(user/update, account/logout など)
                ResultOnlyResponse response = new ResultOnlyResponse(endpoint.ordinal());
                response.parse(json);
                return response;
            }
        }
    }
}
