/*
 * Sends batches of HTTP requests and turns their answers into Handler messages. startRequests
 * builds a JSON body or query string for each RequestType from the public input fields and
 * callers' objects, hands it to HttpService, and records the type as pending. Answers arrive as
 * local broadcasts whose action is the endpoint name. ResponseReceiver maps each action back to
 * its type, stores the deserialized response in a public field and posts an integer status. When
 * no request is left pending, the receiver is unregistered and a message with what 100 follows. A
 * new batch is refused until then, or until cancelRequests clears the pending list.
 */
package app.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.log.Logger;
import app.util.CommonUtils;
import api.body.RequestBodies;
import app.garlevik.PreferenceStore;

import app.data.BaseRecord;
import app.data.AccountRegisterParams;
import app.data.HistoryPageParams;
import app.data.DeviceParams;
import app.data.LoginParams;
import app.data.FavoriteUpdateParams;
import app.data.CouponListParams;
import app.data.ConfirmAuthCodeParams;
import app.data.AccountLeaveParams;
import app.data.MenuCategoryParams;
import app.data.MenuItemParams;
import app.data.FavoriteShopParams;
import app.data.TwoStepAuthParams;
import app.data.PasswordResetRequestParams;
import app.data.AccountRequestParams;
import app.data.AuthCodeResendParams;
import app.data.MailChangeParams;
import app.data.MailChangeRequestParams;
import app.data.PasswordChangeParams;
import app.data.ReAuthParams;
import app.data.NearbyShopsParams;
import app.data.OnetimeTokenParams;
import app.data.CardBalanceParams;
import app.data.CardInfoParams;
import app.data.UserProfileParams;
import app.data.UserDeleteParams;
import app.data.ExtendPointParams;
import app.data.LeafletImageParams;
import app.data.LogoutParams;
import app.data.NewsListParams;
import app.data.KeywordSearchParams;
import app.data.CardImageParams;
import app.data.ShopCategoriesParams;
import app.data.CategoryNewsParams;
import app.data.AccountGetParams;
import app.data.PasswordResetParams;
import app.data.RestorationParams;
import app.data.CardMergeParams;
import app.data.UserUpdateParams;
import app.data.CouponApplyParams;
import app.data.FavoriteUpdateInfoParams;
import app.data.ShopListParams;

import app.api.response.AddressResponse;
import app.api.response.AppBannerListResponse;
import app.api.response.PasswordResetRequestResponse;
import app.api.response.MailChangeRequestResponse;
import app.api.response.AccountRequestResponse;
import app.api.response.AuthTokenResponse;
import app.api.response.BalanceResponse;
import app.api.response.CouponListResponse;
import app.api.response.MenuItemResponse;
import app.api.response.BaseResponse;
import app.api.response.CampaignResponse;
import app.api.response.CardResponse;
import app.api.response.GenreListResponse;
import app.api.response.ShopCategoryListResponse;
import app.api.response.MenuCategoryResponse;
import app.api.response.RestorationResponse;
import app.api.response.CouponApplyResponse;
import app.api.response.ExtendPointResponse;
import app.api.response.NearbyShopsResponse;
import app.api.response.ReasonListResponse;
import app.api.response.MemberCardResponse;
import app.api.response.MemberInformationResponse;
import app.api.response.MemberProfileResponse;
import app.api.response.MemberResponse;
import app.api.response.NewsResponse;
import app.api.response.PaymentResponse;
import app.api.response.CardMergeResponse;
import app.api.response.PointHistoryResponse;
import app.api.response.PrivacyPolicyResponse;
import app.api.response.PushSettingResponse;
import app.api.response.CardHistoryResponse;
import app.api.response.ErrorInfo;
import app.api.response.ServiceNameResponse;
import app.api.response.KeywordShopsResponse;
import app.api.response.FavoriteAddResponse;
import app.api.response.FavoriteDeleteResponse;
import app.api.response.ShopResponse;
import app.api.response.CategoryNewsResponse;
import app.api.response.TermsOfServiceResponse;
import app.api.response.OnetimeTokenResponse;
import app.api.response.LoginResponse;
import app.api.response.UrlResponse;

import app.http2.ApiEndpoint;

import app.model.MemberAddress;
import app.model.MemberProfile;
import app.model.Place;

import app.ui.MemberRegisterCallback;
import app.ui.InfoListFragment.InfoListProfileSource;
import app.ui.MemberRegisterFragment;
import app.ui.ShopMapQuery;
import app.ui.KeywordSearchCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.service.http.HttpService;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpRequestManager
{
  /**
   * Maps every RequestType except UNKNOWN to its endpoint. The endpoint's name() is used twice:
   * startRequests registers it as a broadcast action, and findRequestType matches incoming actions
   * against it. Each endpoint here must therefore be distinct for the reverse lookup to find one
   * type.
   */
  public static final HashMap<RequestType, ApiEndpoint> requestMap = new HashMap<RequestType, ApiEndpoint>()
  {
    {
      put(RequestType.CARD_BALANCE, ApiEndpoint.HTTP_REQ_GET_CARD_BALANCE);
      put(RequestType.INFO, ApiEndpoint.HTTP_REQ_GET_INFO_MESSAGE);
      put(RequestType.MENU_CATEGORY, ApiEndpoint.HTTP_REQ_GET_MENU_CATEGORY);
      put(RequestType.MENU_ITEM, ApiEndpoint.HTTP_REQ_GET_MENU_ITEM);
      put(RequestType.CARD_INFO, ApiEndpoint.HTTP_REQ_GET_CARD_INFO);
      put(RequestType.CARD_HIST, ApiEndpoint.HTTP_REQ_GET_CARD_HIST);
      put(RequestType.POINT_HIST, ApiEndpoint.HTTP_REQ_GET_POINT_HIST);
      put(RequestType.SHOP_LIST, ApiEndpoint.HTTP_REQ_GET_SHOP_LIST);
      put(RequestType.COUPON_LIST, ApiEndpoint.HTTP_REQ_GET_COUPON_LIST);
      put(RequestType.COUPON_APPLY, ApiEndpoint.HTTP_REQ_NOTIFY_COUPON_APPLY);
      put(RequestType.USER_UPDATE, ApiEndpoint.HTTP_REQ_UPDATE_USER);
      put(RequestType.USER_INFO, ApiEndpoint.HTTP_REQ_GET_USER_PROFILE);
      put(RequestType.USER_DELETE, ApiEndpoint.HTTP_REQ_DELETE_USER);
      put(RequestType.DEVICE_UPDATE, ApiEndpoint.HTTP_REQ_UPDATE_DEVICE);
      put(RequestType.LOGOUT, ApiEndpoint.HTTP_REQ_LOGOUT);
      put(RequestType.ACCOUNT_REQUEST, ApiEndpoint.HTTP_REQ_ACCOUNT_REQUEST);
      put(RequestType.LOGIN, ApiEndpoint.HTTP_REQ_LOGIN);
      put(RequestType.ACCOUNT_REGISTER, ApiEndpoint.HTTP_REQ_ACCOUNT_REGISTER);
      put(RequestType.ACCOUNT_MAIL_CHANGE_REQUEST, ApiEndpoint.HTTP_REQ_ACCOUNT_MAIL_CHANGE_REQUEST);
      put(RequestType.ACCOUNT_MAIL_CHANGE, ApiEndpoint.HTTP_REQ_ACCOUNT_MAIL_CHANGE);
      put(RequestType.ACCOUNT_RE_AUTH, ApiEndpoint.HTTP_REQ_ACCOUNT_RE_AUTH);
      put(RequestType.ACCOUNT_PASSWORD_CHANGE, ApiEndpoint.HTTP_REQ_ACCOUNT_PASSWORD_CHANGE);
      put(RequestType.ACCOUNT_RESTORATION, ApiEndpoint.HTTP_REQ_ACCOUNT_RESTORATION);
      put(RequestType.ACCOUNT_LEAVE, ApiEndpoint.HTTP_REQ_ACCOUNT_LEAVE);
      put(RequestType.USER_INFO_GUIDE, ApiEndpoint.HTTP_REQ_GET_USER_INFO_GUIDE);
      put(RequestType.PRIVACY_POLICY_URL, ApiEndpoint.HTTP_REQ_GET_PRIVACY_POLICY_URL);
      put(RequestType.TERM_OF_SERVICE_URL, ApiEndpoint.HTTP_REQ_GET_TERM_OF_SERVICE_URL);
      put(RequestType.SERVICE_NAME, ApiEndpoint.HTTP_REQ_GET_SERVICE_NAME);
      put(RequestType.DEVICE, ApiEndpoint.HTTP_REQ_GET_DEVICE);
      put(RequestType.EXTEND_POINT, ApiEndpoint.HTTP_REQ_EXTEND_POINT);
      put(RequestType.ACCOUNT_GET, ApiEndpoint.HTTP_REQ_ACCOUNT_GET);
      put(RequestType.HOME_IMAGE, ApiEndpoint.HTTP_REQ_GET_HOME_IMAGE);
      put(RequestType.CARD_MERGE, ApiEndpoint.HTTP_REQ_CARD_MERGE);
      put(RequestType.CARD_IMAGE, ApiEndpoint.HTTP_REQ_GET_CARD_IMAGE);
      put(RequestType.PASSWORD_RESET_REQUEST, ApiEndpoint.HTTP_REQ_ACCOUNT_PASSWORD_RESET_REQUEST);
      put(RequestType.PASSWORD_RESET, ApiEndpoint.HTTP_REQ_ACCOUNT_PASSWORD_RESET);
      put(RequestType.SHOP_SEARCH, ApiEndpoint.HTTP_REQ_SEARCH_SHOP);
      put(RequestType.SHOP_CATEGORIES, ApiEndpoint.HTTP_REQ_SHOP_CATEGORIES);
      put(RequestType.SET_FAVORITE_SHOP, ApiEndpoint.HTTP_REQ_SET_FAVORITE_SHOP);
      put(RequestType.SHOP_KEYWORD_SEARCH, ApiEndpoint.HTTP_REQ_KEYWORD_SEARCH_SHOP);
      put(RequestType.LEAFLET_IMAGE_LIST, ApiEndpoint.HTTP_REQ_GET_LEAFLET_IMAGE_LIST);
      put(RequestType.REASON_LIST, ApiEndpoint.HTTP_REQ_GET_REASON_LIST);
      put(RequestType.SHOP_GENRE_LIST, ApiEndpoint.HTTP_REQ_GET_SHOP_GENRE_LIST);
      put(RequestType.SHOP_PAYMENT_LIST, ApiEndpoint.HTTP_REQ_GET_SHOP_PAYMENT_LIST);
      put(RequestType.SHOP_CATEGORY_NEWS, ApiEndpoint.HTTP_REQ_GET_SHOP_CATEGORY_NEWS);
      put(RequestType.TWO_STEP_AUTH, ApiEndpoint.HTTP_REQ_TWO_STEP_AUTH);
      put(RequestType.TWO_STEP_AUTH_CODE_RESEND, ApiEndpoint.HTTP_REQ_TWO_STEP_AUTH_CODE_RESEND);
      put(RequestType.POSTCODE_SEARCH, ApiEndpoint.HTTP_REQ_POSTCODE_SEARCH);
      put(RequestType.SEND_AUTH_CODE, ApiEndpoint.HTTP_REQ_SEND_AUTH_CODE);
      put(RequestType.FAVORITE_SHOP_ADD, ApiEndpoint.HTTP_REQ_FAVORITE_SHOP_ADD);
      put(RequestType.FAVORITE_SHOP_DELETE, ApiEndpoint.HTTP_REQ_FAVORITE_SHOP_DELETE);
      put(RequestType.ONETIME_TOKEN, ApiEndpoint.HTTP_REQ_ONETIME_TOKEN);
    }
  };
  /**
   * Used for the local broadcast manager, PreferenceStore and HttpService. getAccessToken returns
   * an empty token while it is null.
   */
  public Context context = null;
  /**
   * Receives every status as a Message. Successes use positive what codes, failures use negative
   * ones, and 100 marks the end of a batch. sendStatus and sendResult do nothing while this is
   * null.
   */
  public Handler handler = null;
  /**
   * Non-null only between startRequests registering it and unregisterReceiver clearing it. While
   * it is null, no broadcast is handled.
   */
  public ResponseReceiver receiver = null;
  /**
   * Cleared at the start of every onReceive and refilled from BaseResponse.error only when the
   * result code is not 0. It therefore describes the latest broadcast only.
   */
  public ErrorInfo errorResponse = null;
  /**
   * Types enqueued but not yet answered. One entry is added per accepted enqueue and one is
   * removed per broadcast, so a type listed twice needs two responses before the batch ends.
   */
  public ArrayList<RequestType> pendingRequests = new ArrayList<RequestType>();
  /**
   * Read only by CARD_HIST and POINT_HIST. Its item count becomes the offset sent, and reset is
   * called right after the count is read.
   */
  public ItemCountProvider pagingState = null;
  /**
   * Source of the profile form read when USER_UPDATE is built. When it is null, the update record
   * is serialized without reading any form field.
   */
  public RequestCallback userUpdateForm = null;
  /**
   * Lets the caller fill the DeviceParams for DEVICE_UPDATE and DEVICE before they are serialized.
   * prepare is told which of the two is being built.
   */
  public RequestPreparer devicePreparer = null;
  /**
   * Read by SHOP_SEARCH and cast to ShopMapQuery for the center, radius and payment service ids.
   * When it is null, all three are passed as null.
   */
  public SearchCondition locationInfo = null;
  public RequestCallback keywordSource = null;
  /**
   * Supplies the search params for SHOP_LIST. When it is null, ShopListParams gets null in their
   * place.
   */
  public ParamProvider dataSource = null;
  /**
   * Read by INFO and cast to InfoListProfileSource to count the items already shown.
   */
  public InfoPagingSource infoPagingSource = null;
  /**
   * Response fields from here to onetimeToken are written only by ResponseReceiver and never
   * cleared in this class. Each keeps its value from the last matching response until another
   * replaces it.
   */
  public BalanceResponse cardBalance = null;
  public NewsResponse info = null;
  public CardResponse cardInfo = null;
  public CardHistoryResponse cardHistory = null;
  public PointHistoryResponse pointHistory = null;
  /**
   * Taken from ShopResponse.shops. It is left untouched when the SHOP_LIST extra is null.
   */
  public ArrayList<Place> shopList = null;
  public MemberProfileResponse userInfo = null;
  public AccountRequestResponse accountInfo = null;
  public LoginResponse loginResult = null;
  public MemberCardResponse registerResult = null;
  public MemberInformationResponse userInfoGuide = null;
  public PrivacyPolicyResponse privacyPolicyUrl = null;
  public TermsOfServiceResponse termsOfServiceUrl = null;
  public MailChangeRequestResponse mailChangeResult = null;
  public MemberResponse accountData = null;
  public AppBannerListResponse homeBanners = null;
  public CardMergeResponse cardMergeError = null;
  public NearbyShopsResponse nearbyShops = null;
  public ShopCategoryListResponse shopCategories = null;
  public KeywordShopsResponse keywordShops = null;
  public CampaignResponse leafletImages = null;
  public ReasonListResponse userReasons = null;
  public GenreListResponse shopGenres = null;
  public PaymentResponse shopPayments = null;
  public CategoryNewsResponse shopCategoryNews = null;
  public AuthTokenResponse twoStepAuthResult = null;
  public AddressResponse postcodeAddress = null;
  public PasswordResetRequestResponse passwordResetResult = null;
  public OnetimeTokenResponse onetimeToken = null;
  /**
   * Cache for getAccessToken. Setting it to null makes the next call read the stored token again.
   */
  public String accessToken = null;
  /**
   * targetCategoryId and targetShopId are set by the caller and sent as is. MENU_CATEGORY and
   * MENU_ITEM use both, SHOP_CATEGORIES and SHOP_CATEGORY_NEWS use targetCategoryId, and
   * FAVORITE_SHOP_ADD and FAVORITE_SHOP_DELETE use targetShopId. Both are 0 when not set.
   */
  public long targetCategoryId = 0L;
  public long targetShopId = 0L;
  /**
   * Inputs from here down are read as they are when startRequests builds a record, so set them
   * before calling it. userId goes into most account requests, from ACCOUNT_REQUEST and LOGIN
   * through TWO_STEP_AUTH and SEND_AUTH_CODE.
   */
  public String userId = "";
  /**
   * Sent by LOGIN, ACCOUNT_REGISTER, ACCOUNT_RE_AUTH, ACCOUNT_PASSWORD_CHANGE, ACCOUNT_RESTORATION
   * and PASSWORD_RESET.
   */
  public String password = "";
  /**
   * Sent by ACCOUNT_REGISTER, ACCOUNT_MAIL_CHANGE, PASSWORD_RESET and SEND_AUTH_CODE.
   */
  public String email = "";
  /**
   * Sent by ACCOUNT_REGISTER and ACCOUNT_RESTORATION. The postcode lookup reads zipQuery instead.
   */
  public String zipCode = "";
  /**
   * lastName and firstName are sent by ACCOUNT_REGISTER and CARD_MERGE.
   */
  public String lastName = "";
  public String firstName = "";
  /**
   * Read only by CARD_IMAGE.
   */
  public String cardType = "";
  /**
   * Read only by TWO_STEP_AUTH, together with userId.
   */
  public String twoStepAuthCode = "";
  /**
   * Read only by LOGIN.
   */
  public boolean pushEnabled = false;
  /**
   * authType and emailAuthCode are read only by SEND_AUTH_CODE.
   */
  public int authType = 0;
  public String emailAuthCode = "";
  /**
   * Inserted as is after postcode= in the POSTCODE_SEARCH query string.
   */
  public String zipQuery = "";

  /**
   * Handler(Callback) binds to the Looper of the calling thread, so construct this on a thread
   * that has one. Every status then runs the callback on that thread.
   */
  public HttpRequestManager(Context context, Handler.Callback callback) {
    this.context = context;
    this.handler = new Handler(callback);
  }

  /**
   * Picks a RequestBodies builder by the endpoint's ordinal and checks the body's class before
   * casting. It returns the JSON text, or null when type is null, the ordinal has no case (49 for
   * one), the body is of another class, or a builder throws JSONException. For example, ordinal 17
   * with a LoginParams yields LoginBody text, while ordinal 17 with a LogoutParams yields null.
   */
  public final String toJsonString(ApiEndpoint type, BaseRecord body) {
    String result = null;

    try {
      JSONObject object = null;
      // A null type is only logged. object stays null and the method returns null.
      if (type == null) {
        Logger.error("info is null.");
      } else {
        // Cases follow the declaration order of ApiEndpoint.
        switch (type.ordinal()) {
          case 0:
            if(body instanceof CardBalanceParams) {
              object = new RequestBodies.CardBalanceBody((CardBalanceParams) body);
              break;
            }
            break;
          case 1:
            if(body instanceof NewsListParams) {
              object = new RequestBodies.PagedOpenAtBody((NewsListParams) body);
              break;
            }
            break;
          case 2:
            if(body instanceof MenuCategoryParams) {
              object = new RequestBodies.ShopParentCategoryBody((MenuCategoryParams) body);
              break;
            }
            break;
          case 3:
            if(body instanceof MenuItemParams) {
              object = new RequestBodies.ShopCategoryBody((MenuItemParams) body);
              break;
            }
            break;
          case 4:
            if(body instanceof CardInfoParams) {
              object = new RequestBodies.CardInfoBody((CardInfoParams) body);
              break;
            }
            break;
          // Ordinals 5 and 6 build the same PagedBody from a HistoryPageParams; only the endpoint
          // differs between them.
          case 5:
          case 6:
            if(body instanceof HistoryPageParams) {
              object = new RequestBodies.PagedBody((HistoryPageParams) body);
              break;
            }
            break;
          case 7:
            if(body instanceof ShopListParams) {
              object = new RequestBodies.SearchBody((ShopListParams) body);
              break;
            }
            break;
          case 8:
            if(body instanceof CouponListParams) {
              object = new RequestBodies.CouponListBody((CouponListParams) body);
              break;
            }
            break;
          case 9:
            if(body instanceof CouponApplyParams) {
              object = new RequestBodies.CouponBody((CouponApplyParams) body);
              break;
            }
            break;
          case 10:
            if(body instanceof UserUpdateParams) {
              object = new RequestBodies.ProfileBody((UserUpdateParams) body);
              break;
            }
            break;
          case 11:
            if(body instanceof UserProfileParams) {
              object = new RequestBodies.UserProfileBody((UserProfileParams) body);
              break;
            }
            break;
          case 12:
            if(body instanceof UserDeleteParams) {
              object = new RequestBodies.UserDeleteBody((UserDeleteParams) body);
              break;
            }
            break;
          case 13:
            if(body instanceof DeviceParams) {
              object = new RequestBodies.DeviceTokenBody((DeviceParams) body);
              break;
            }
            break;
          // Cases 13 and 14 both take DeviceParams. Only the endpoint ordinal decides which
          // builder runs.
          case 14:
            if(body instanceof DeviceParams) {
              object = new RequestBodies.PushSettingBody((DeviceParams) body);
              break;
            }
            break;
          case 15:
            if(body instanceof LogoutParams) {
              object = new RequestBodies.LogoutBody((LogoutParams) body);
              break;
            }
            break;
          case 16:
            if(body instanceof AccountRequestParams) {
              object = new RequestBodies.AccountRequestBody((AccountRequestParams) body);
              break;
            }
            break;
          case 17:
            if(body instanceof LoginParams) {
              object = new RequestBodies.LoginBody((LoginParams) body);
              break;
            }
            break;
          case 18:
            if(body instanceof AccountRegisterParams) {
              object = new RequestBodies.RegisterBody((AccountRegisterParams) body);
              break;
            }
            break;
          case 19:
            if(body instanceof MailChangeRequestParams) {
              object = new RequestBodies.MailChangeRequestBody((MailChangeRequestParams) body);
              break;
            }
            break;
          case 20:
            if(body instanceof MailChangeParams) {
              object = new RequestBodies.MailChangeBody((MailChangeParams) body);
              break;
            }
            break;
          case 21:
            if(body instanceof ReAuthParams) {
              object = new RequestBodies.ReAuthBody((ReAuthParams) body);
              break;
            }
            break;
          case 22:
            if(body instanceof PasswordChangeParams) {
              object = new RequestBodies.NewPasswordBody((PasswordChangeParams) body);
              break;
            }
            break;
          case 23:
            if(body instanceof RestorationParams) {
              object = new RequestBodies.RestorationBody((RestorationParams) body);
              break;
            }
            break;
          case 24:
            if(body instanceof AccountLeaveParams) {
              object = new RequestBodies.AccountLeaveBody((AccountLeaveParams) body);
              break;
            }
            break;
          // These ordinals build a CustomerBody from the body with no class check, so any
          // BaseRecord is accepted.
          case 25:
          case 26:
          case 27:
          case 28:
          case 31:
          case 41:
          case 42:
          case 43:
            object = new RequestBodies.CustomerBody(body);
            break;
          case 29:
            if(body instanceof ExtendPointParams) {
              object = new RequestBodies.ExtendPointBody((ExtendPointParams) body);
              break;
            }
            break;
          case 30:
            if(body instanceof AccountGetParams) {
              object = new RequestBodies.MemberLookupBody((AccountGetParams) body);
              break;
            }
            break;
          case 32:
            if(body instanceof CardMergeParams) {
              object = new RequestBodies.CardMergeBody((CardMergeParams) body);
              break;
            }
            break;
          case 33:
            if(body instanceof CardImageParams) {
              object = new RequestBodies.CardTypeBody((CardImageParams) body);
              break;
            }
            break;
          case 34:
            if(body instanceof PasswordResetRequestParams) {
              object = new RequestBodies.PasswordResetRequestBody((PasswordResetRequestParams) body);
              break;
            }
            break;
          case 35:
            if(body instanceof PasswordResetParams) {
              object = new RequestBodies.ResetPasswordBody((PasswordResetParams) body);
              break;
            }
            break;
          case 36:
            if(body instanceof NearbyShopsParams) {
              object = new RequestBodies.NearbyShopsBody((NearbyShopsParams) body);
              break;
            }
            break;
          case 37:
            if(body instanceof ShopCategoriesParams) {
              object = new RequestBodies.CategoriesBody((ShopCategoriesParams) body);
              break;
            }
            break;
          case 38:
            if(body instanceof FavoriteUpdateParams) {
              object = new RequestBodies.FavoriteUpdateBody((FavoriteUpdateParams) body);
              break;
            }
            break;
          case 39:
            if(body instanceof KeywordSearchParams) {
              object = new RequestBodies.KeywordSearchBody((KeywordSearchParams) body);
              break;
            }
            break;
          case 40:
            if(body instanceof LeafletImageParams) {
              object = new RequestBodies.LeafletImageBody((LeafletImageParams) body);
              break;
            }
            break;
          case 44:
            if(body instanceof CategoryNewsParams) {
              object = new RequestBodies.CategoryNewsBody((CategoryNewsParams) body);
              break;
            }
            break;
          // FavoriteShopListBody also takes the body without a class check.
          case 45:
            object = new RequestBodies.FavoriteShopListBody(body);
            break;
          case 46:
            if(body instanceof FavoriteUpdateInfoParams) {
              object = new RequestBodies.ShopIdsBody((FavoriteUpdateInfoParams) body);
              break;
            }
            break;
          case 47:
            if(body instanceof TwoStepAuthParams) {
              object = new RequestBodies.VerifyCodeBody((TwoStepAuthParams) body);
              break;
            }
            break;
          case 48:
            if(body instanceof AuthCodeResendParams) {
              object = new RequestBodies.AuthCodeResendBody((AuthCodeResendParams) body);
              break;
            }
            break;
          case 50:
            if(body instanceof ConfirmAuthCodeParams) {
              object = new RequestBodies.AuthCodeBody((ConfirmAuthCodeParams) body);
              break;
            }
            break;
          // Ordinals 51 and 52 both take a FavoriteShopParams and produce the same body; only the
          // endpoint differs.
          case 51:
          case 52:
            if(body instanceof FavoriteShopParams) {
              object = new RequestBodies.FavoriteShopBody((FavoriteShopParams) body);
              break;
            }
            break;
          case 53:
            if(body instanceof OnetimeTokenParams) {
              object = new RequestBodies.OnetimeTokenBody((OnetimeTokenParams) body);
              break;
            }
            break;
          default:
            Logger.error("None case :" + type);
            break;
        }
      }
      // Only a built body is serialized. Every path that leaves object null returns null, which
      // startRequests treats as having no JSON.
      if(object != null) {
        result = object.toString();
      }
    } catch(JSONException e) {
      Logger.error("" + e);
    }
    return result;
  }

  /**
   * Registers one receiver for the actions of all listed types, then builds and enqueues each
   * request in list order. It returns true when at least one request was enqueued. It logs and
   * returns false if the list is empty or an earlier batch is still pending. Every listed type
   * must be a key of requestMap: UNKNOWN is not, and its lookup yields null before name() is
   * called.
   */
  public final boolean startRequests(ArrayList<RequestType> requestList) {
    boolean result = false;
    if(requestList.isEmpty()) {
      Logger.error("requestList is empty.");
    } else if(!pendingRequests.isEmpty()) {
      Logger.error("mRequestList isn't empty.");
    } else {
      // The receiver is registered before any enqueue, so it is already listening when the first
      // response is broadcast.
      receiver = new ResponseReceiver();

      IntentFilter filter = new IntentFilter();
      for(RequestType type : requestList) {
        filter.addAction(requestMap.get(type).name());
      }

      LocalBroadcastManager helper = LocalBroadcastManager.getInstance(context);
      if(helper != null) {
        helper.registerReceiver(receiver, filter);
      }

      // Each iteration gets its own Bundle. payload and queryString stay null for any type whose
      // case sets neither.
      for(RequestType type : requestList) {
        Bundle data = new Bundle();
        String payload = null;
        String queryString = null;

        // This is the same map value whose name was registered above, and toJsonString switches on
        // its ordinal.
        ApiEndpoint endpoint = requestMap.get(type);
        switch(type) {
          case CARD_BALANCE: {
            payload = toJsonString(endpoint, new CardBalanceParams(getAccessToken()));
            break;
          }
          case INFO: {
            // Sends the number of info items already loaded with a page size of 20, or 0 and 0
            // when there is no infoPagingSource. infoPagingSource must be an InfoListProfileSource or
            // the cast throws.
            int totalItems = 0;
            int pageSize = 20;
            if(infoPagingSource != null) {
              InfoListProfileSource infoSource = (InfoListProfileSource) infoPagingSource;
              if(infoSource.fragment.infoItems != null) {
                totalItems = infoSource.fragment.countInfoItems();
              }
            } else {
              pageSize = 0;
            }
            NewsListParams pagedRecord = new NewsListParams(totalItems, pageSize, getAccessToken());
            // tag gets getOpenedDate(): a yyyy-MM-dd day for an authorized user, otherwise null.
            // Every record below that sets tag follows the same rule.
            pagedRecord.tag = getOpenedDate();
            payload = toJsonString(endpoint, pagedRecord);
            break;
          }
          case MENU_CATEGORY: {
            // MENU_CATEGORY and MENU_ITEM send the same two ids; only the params class and the
            // endpoint differ.
            MenuCategoryParams categoryRecord = new MenuCategoryParams(targetCategoryId, targetShopId);
            categoryRecord.tag = getOpenedDate();
            payload = toJsonString(endpoint, categoryRecord);
            break;
          }
          case MENU_ITEM: {
            MenuItemParams itemRecord = new MenuItemParams(targetCategoryId, targetShopId);
            itemRecord.tag = getOpenedDate();
            payload = toJsonString(endpoint, itemRecord);
            break;
          }
          case CARD_INFO: {
            payload = toJsonString(endpoint, new CardInfoParams(getAccessToken()));
            break;
          }
          // For example, with 60 rows already shown the record carries 60 and 20, and reset runs
          // straight after the count is read. Without pagingState both numbers are 0. When both
          // history types are in one list, the second reads the count after the first has called
          // reset.
          case CARD_HIST:
          case POINT_HIST: {
            int loadedCount = 0;
            int maxRows = 20;
            if(pagingState != null) {
              loadedCount = pagingState.getItemCount();
              pagingState.reset();
            } else {
              maxRows = 0;
            }
            HistoryPageParams historyRecord = new HistoryPageParams(getAccessToken(), loadedCount, maxRows);
            payload = toJsonString(endpoint, historyRecord);
            break;
          }
          case SHOP_LIST: {
            ShopListParams shopListRecord;
            if(dataSource != null) {
              shopListRecord = new ShopListParams(dataSource.getParams(), getAccessToken());
            }
            else {
              shopListRecord = new ShopListParams(null, getAccessToken());
            }
            shopListRecord.tag = getOpenedDate();
            payload = toJsonString(endpoint, shopListRecord);
            break;
          }
          case COUPON_LIST: {
            CouponListParams couponListRecord = new CouponListParams(getAccessToken());
            couponListRecord.tag = getOpenedDate();
            payload = toJsonString(endpoint, couponListRecord);
            break;
          }
          case COUPON_APPLY: {
            CouponApplyParams couponRecord = new CouponApplyParams(getAccessToken());
            payload = toJsonString(endpoint, couponRecord);
            break;
          }
          case USER_UPDATE: {
            UserUpdateParams profileRecord = new UserUpdateParams(getAccessToken());
            // userUpdateForm must be a MemberRegisterCallback. If the form view is null, the record goes
            // out without style.
            if(userUpdateForm != null) {
              // callbacks.fragment and registerFragment are the same fragment. Fields set through
              // either land on the one memberEntity assigned below.
              MemberRegisterCallback callbacks = (MemberRegisterCallback) this.userUpdateForm;
              MemberRegisterFragment registerFragment = callbacks.fragment;
              View view = registerFragment.getView();
              if(view == null) {
                Logger.warn("view is null");
              } else {
                // A fresh MemberProfile is made on every request, so nothing from an earlier draft
                // carries over.
                registerFragment.memberEntity = new MemberProfile();
                // No findViewById result is checked for null, so every one of these ids must exist
                // in the fragment's layout.
                EditText lastNameField = view.findViewById(R.id.inputLastName);
                String lastName = lastNameField.getText().toString();
                callbacks.fragment.memberEntity.lastName = lastName;
                EditText firstNameField = view.findViewById(R.id.inputFirstName);
                String firstName = firstNameField.getText().toString();
                callbacks.fragment.memberEntity.firstName = firstName;
                EditText lastNameKanaField = view.findViewById(R.id.inputLastNameKana);
                String lastNameKana = lastNameKanaField.getText().toString();
                callbacks.fragment.memberEntity.lastNameKana = lastNameKana;
                EditText firstNameKanaField = view.findViewById(R.id.inputFirstNameKana);
                String firstNameKana = firstNameKanaField.getText().toString();
                callbacks.fragment.memberEntity.firstNameKana = firstNameKana;
                TextView birthdayView = view.findViewById(R.id.inputBirthday);
                String birthdayDataStr = birthdayView.getText().toString();

                // An empty birthday text sends null. Any other text is parsed with the yyyy.MM.dd
                // pattern, with null as parseDate's third argument.
                Long birthdayTime = null;
                if (!TextUtils.isEmpty(birthdayDataStr)) {
                  Long l = CommonUtils.parseDate("yyyy.MM.dd", birthdayDataStr, null);
                  birthdayTime = l;
                }
                callbacks.fragment.memberEntity.birthday = birthdayTime;

                TextView notesField = view.findViewById(R.id.inputTel);
                String tel = notesField.getText().toString();
                callbacks.fragment.memberEntity.tel = tel;

                Spinner genderSpinner = view.findViewById(R.id.genderSpinner);
                // An item id of 0 or less becomes -1. For example, a selected id of 3 is sent as
                // 3, while an id of 0 is sent as -1.
                int gender = (int)genderSpinner.getSelectedItemId();
                if( gender <= 0 ) gender = -1;
                callbacks.fragment.memberEntity.gender = gender;

                // The address is built on its own and attached whole, with the inputOther text
                // stored as other.
                MemberAddress memberAddress = new MemberAddress();
                {
                  EditText zipField = view.findViewById(R.id.inputZip);
                  String zip = zipField.getText().toString();
                  memberAddress.zip = zip;

                  TextView prefectureView = view.findViewById(R.id.inputPrefecture);
                  String prefecture = prefectureView.getText().toString();
                  memberAddress.prefecture = prefecture;

                  EditText cityField = view.findViewById(R.id.inputCity);
                  String city = cityField.getText().toString();
                  memberAddress.city = city;

                  EditText townField = view.findViewById(R.id.inputOther);
                  String town = townField.getText().toString();
                  memberAddress.other = town;
                }

                callbacks.fragment.memberEntity.address = memberAddress;

                Spinner livingTogetherSpinner = view.findViewById(R.id.livingTogetherSpinner);
                // Same rule as gender: an id of 0 or less is sent as -1.
                int livingTogether = (int) livingTogetherSpinner.getSelectedItemId();
                if (livingTogether <= 0) livingTogether = -1;
                callbacks.fragment.memberEntity.livingTogether = livingTogether;

                RadioGroup group = view.findViewById(R.id.purpose);
                int checked = group.getCheckedRadioButtonId();
                // No checked button (-1) leaves purpose at 0.
                int purpose = 0;
                switch (checked) {
                  case R.id.purposeYourself:
                    purpose = 1;
                    break;
                  case R.id.purposeOther:
                    purpose = 2;
                    break;
                }
                MemberRegisterFragment member = callbacks.fragment;
                MemberProfile memberProfile = member.memberEntity;
                memberProfile.purpose = purpose;
                // reasonIds and favoriteShopIds take the fragment's selections as they stand when
                // the request is built.
                memberProfile.reasonIds = member.selectedReasons;
                memberProfile.favoriteShopIds = member.selectedShops;
                profileRecord.profile = memberProfile;
              }
            }
            // The record is serialized even when no form was read.
            payload = toJsonString(endpoint, profileRecord);
            break;
          }
          case USER_INFO: {
            payload = toJsonString(endpoint, new UserProfileParams(getAccessToken()));
            break;
          }
          case USER_DELETE: {
            payload = toJsonString(endpoint, new UserDeleteParams(getAccessToken()));
            break;
          }
          case DEVICE_UPDATE: {
            DeviceParams messageRecord = new DeviceParams(getAccessToken());
            // The push flag chosen by prepare is passed as its own extra next to the JSON. Without
            // a devicePreparer, the record goes out as constructed.
            if(devicePreparer != null) {
              devicePreparer.prepare(RequestType.DEVICE_UPDATE, messageRecord);
              data.putBoolean("KEY_HTTP_REQUEST_PUSH_SET_VAL", messageRecord.flagged);
            }
            payload = toJsonString(endpoint, messageRecord);
            break;
          }
          case LOGOUT: {
            payload = toJsonString(endpoint, new LogoutParams(getAccessToken()));
            break;
          }
          case ACCOUNT_REQUEST: {
            payload = toJsonString(endpoint, new AccountRequestParams(userId));
            break;
          }
          case LOGIN: {
            payload = toJsonString(endpoint, new LoginParams(userId, password, pushEnabled));
            break;
          }
          case ACCOUNT_REGISTER: {
            payload = toJsonString(endpoint, new AccountRegisterParams(userId, password, email, zipCode, lastName, firstName));
            break;
          }
          case ACCOUNT_MAIL_CHANGE_REQUEST: {
            payload = toJsonString(endpoint, new MailChangeRequestParams(getAccessToken(), userId));
            break;
          }
          case ACCOUNT_MAIL_CHANGE: {
            payload = toJsonString(endpoint, new MailChangeParams(getAccessToken(), userId, email));
            break;
          }
          case ACCOUNT_RE_AUTH: {
            payload = toJsonString(endpoint, new ReAuthParams(getAccessToken(), password));
            break;
          }
          case ACCOUNT_PASSWORD_CHANGE: {
            payload = toJsonString(endpoint, new PasswordChangeParams(getAccessToken(), password));
            break;
          }
          case ACCOUNT_RESTORATION: {
            payload = toJsonString(endpoint, new RestorationParams(userId, password, zipCode));
            break;
          }
          case ACCOUNT_LEAVE: {
            payload = toJsonString(endpoint, new AccountLeaveParams(getAccessToken()));
            break;
          }
          case HOME_IMAGE:
          case USER_INFO_GUIDE:
          case SHOP_GENRE_LIST:
          case SHOP_PAYMENT_LIST: {
            // These types carry only a BaseRecord built from one fixed string, without calling
            // getAccessToken. Only the endpoint differs between them, here and in the two cases
            // below.
            payload = toJsonString(endpoint, new BaseRecord("00008138"));
            break;
          }
          case PRIVACY_POLICY_URL:
          case TERM_OF_SERVICE_URL: {
            payload = toJsonString(endpoint, new BaseRecord("00008138"));
            break;
          }
          case REASON_LIST:
          case SERVICE_NAME: {
            payload = toJsonString(endpoint, new BaseRecord("00008138"));
            break;
          }
          case DEVICE: {
            // Same as DEVICE_UPDATE except that prepare is told DEVICE and no push flag extra is
            // added.
            DeviceParams messageRecord = new DeviceParams(getAccessToken());
            if(devicePreparer != null) {
              devicePreparer.prepare(RequestType.DEVICE, messageRecord);
            }
            payload = toJsonString(endpoint, messageRecord);
            break;
          }
          case EXTEND_POINT: {
            payload = toJsonString(endpoint, new ExtendPointParams(getAccessToken()));
            break;
          }
          case ACCOUNT_GET: {
            // The member number comes from preferences through the application context, and is
            // empty when none is stored.
            SharedPreferences pref = PreferenceStore.getInstance(context.getApplicationContext()).getPrefs();
            String memberNumber = pref.getString("key_pref_member_number", "");
            AccountGetParams basicRecord = new AccountGetParams(getAccessToken(), memberNumber, userId);
            payload = toJsonString(endpoint, basicRecord);
            break;
          }
          case CARD_MERGE: {
            CardMergeParams cardRecord = new CardMergeParams(getAccessToken(), lastName, firstName);
            payload = toJsonString(endpoint, cardRecord);
            break;
          }
          case CARD_IMAGE: {
            CardImageParams cardTypeRecord = new CardImageParams(cardType);
            payload = toJsonString(endpoint, cardTypeRecord);
            break;
          }
          case PASSWORD_RESET_REQUEST: {
            PasswordResetRequestParams addressRecord = new PasswordResetRequestParams(userId);
            payload = toJsonString(endpoint, addressRecord);
            break;
          }
          case PASSWORD_RESET: {
            PasswordResetParams authRecord = new PasswordResetParams(userId, password, email);
            payload = toJsonString(endpoint, authRecord);
            break;
          }
          case SHOP_SEARCH: {
            String distance = null;
            LatLng location = null;
            Set<Integer> categories = null;
            if(locationInfo != null) {
              // The radius is cast to int before String.valueOf, which drops any fractional part.
              location = ((ShopMapQuery) locationInfo).center;
              distance = String.valueOf((int)((ShopMapQuery) locationInfo).radius);
              categories = ((ShopMapQuery) locationInfo).paymentServiceIds;
            }
            NearbyShopsParams geoRecord = new NearbyShopsParams(location, distance, categories, getAccessToken());
            geoRecord.tag = getOpenedDate();
            payload = toJsonString(endpoint, geoRecord);
            break;
          }
          case SHOP_CATEGORIES: {
            ShopCategoriesParams categoriesRecord = new ShopCategoriesParams(targetCategoryId);
            categoriesRecord.tag = getOpenedDate();
            payload = toJsonString(endpoint, categoriesRecord);
            break;
          }
          case SET_FAVORITE_SHOP: {
            // SET_FAVORITE_SHOP sends only the token and does not read targetShopId.
            FavoriteUpdateParams idsRecord = new FavoriteUpdateParams(getAccessToken());
            payload = toJsonString(endpoint, idsRecord);
            break;
          }
          case SHOP_KEYWORD_SEARCH: {
            String keyword = null;
            // keywordSource must be a KeywordSearchCallback. Without one, the keyword is null.
            if(keywordSource != null) {
              KeywordSearchCallback callback = (KeywordSearchCallback) keywordSource;
              keyword = callback.query;
            }
            KeywordSearchParams keywordRecord = new KeywordSearchParams(keyword);
            keywordRecord.tag = getOpenedDate();
            payload = toJsonString(endpoint, keywordRecord);
            break;
          }
          case LEAFLET_IMAGE_LIST: {
            LeafletImageParams leafletRecord = new LeafletImageParams(getAccessToken());
            leafletRecord.tag = getOpenedDate();
            payload = toJsonString(endpoint, leafletRecord);
            break;
          }
          case SHOP_CATEGORY_NEWS: {
            CategoryNewsParams newsRecord = new CategoryNewsParams(targetCategoryId);
            newsRecord.tag = getOpenedDate();
            payload = toJsonString(endpoint, newsRecord);
            break;
          }
          case TWO_STEP_AUTH: {
            TwoStepAuthParams requestRecord = new TwoStepAuthParams(userId, twoStepAuthCode);
            payload = toJsonString(endpoint, requestRecord);
            break;
          }
          case TWO_STEP_AUTH_CODE_RESEND: {
            AuthCodeResendParams resendRecord = new AuthCodeResendParams(userId);
            payload = toJsonString(endpoint, resendRecord);
            break;
          }
          case POSTCODE_SEARCH: {
            // Sent as a query string instead of a JSON body.
            queryString = "?apikey=YOUR_API_KEY&postcode="+zipQuery+"&fields=pref,city,town";
            break;
          }
          case SEND_AUTH_CODE: {
            ConfirmAuthCodeParams authCodeRecord = new ConfirmAuthCodeParams(getAccessToken(), authType, userId, email, emailAuthCode);
            payload = toJsonString(endpoint, authCodeRecord);
            break;
          }
          case FAVORITE_SHOP_ADD:
          case FAVORITE_SHOP_DELETE: {
            // Add and delete send the same record; only the endpoint decides which one happens.
            FavoriteShopParams favoriteRecord = new FavoriteShopParams(getAccessToken(), targetShopId);
            payload = toJsonString(endpoint, favoriteRecord);
            break;
          }
          case ONETIME_TOKEN: {
            OnetimeTokenParams authRecord = new OnetimeTokenParams(getAccessToken());
            payload = toJsonString(endpoint, authRecord);
            break;
          }
          case UNKNOWN:
          default: {
            break;
          }
        }

        // Only a non-empty payload or query string is attached. A null result from toJsonString
        // therefore enqueues the request with no JSON extra instead of skipping it.
        if(!TextUtils.isEmpty(payload)) {
          data.putSerializable("KEY_HTTP_REQUEST_JSON_DATA", payload);
        }
        if(!TextUtils.isEmpty(queryString)) {
          data.putSerializable("KEY_HTTP_REQUEST_QUERY_STRING", queryString);
        }

        // A type becomes pending only if HttpService accepts it. A rejected type expects no
        // broadcast and does not hold the batch open.
        if(HttpService.enqueue(context, endpoint, data)) {
          pendingRequests.add(type);
        }
      }

      result = !pendingRequests.isEmpty();
      // Nothing was enqueued, so no response will come to unregister the receiver.
      if(!result) {
        unregisterReceiver();
      }
    }

    return result;
  }

  /**
   * Resets HttpService only when something is pending. It then always unregisters the receiver and
   * removes every queued message and callback from handler, so no status already posted reaches
   * the callback. Response fields keep their values.
   */
  public final void cancelRequests() {
    if(pendingRequests != null && !pendingRequests.isEmpty()) {
      HttpService.resetApp(context);
      pendingRequests.clear();
    }

    unregisterReceiver();
    if(handler != null) {
      handler.removeCallbacksAndMessages(null);
    }
  }

  /**
   * Returns errorResponse only when its label is non-empty. A failure whose error has no label
   * reads as null here.
   */
  public final ErrorInfo getErrorResponse() {
    ErrorInfo record = null;
    if(errorResponse != null && !TextUtils.isEmpty(errorResponse.label)) {
      record = errorResponse;
    }
    return record;
  }

  /**
   * Returns null unless PreferenceStore reports an authorized user. For an authorized user, it
   * formats the stored test open time as yyyy-MM-dd, or the current time when none is stored, with
   * null as formatDate's third argument.
   */
  public final String getOpenedDate() {
    PreferenceStore prefStore = PreferenceStore.getInstance(context);
    String date;
    if(prefStore.isAuthorizedUser()) {
      SharedPreferences prefs = prefStore.getPrefs();
      long timestamp = prefs.getLong("key_pref_test_open_at", System.currentTimeMillis());
      date = CommonUtils.formatDate(timestamp, "yyyy-MM-dd", null);
    } else {
      date = null;
    }
    return date;
  }

  /**
   * Reads the token from preferences once and caches it, storing "" when none is saved. Because ""
   * is not null, a token saved after that first read is not seen until accessToken is set back to
   * null. With no context, it logs and returns "" without caching.
   */
  public final String getAccessToken() {
    if(context == null) {
      Logger.error("mContext null");
      return "";
    } else {
      if(accessToken == null) {
        SharedPreferences prefs = PreferenceStore.getInstance(context.getApplicationContext()).getPrefs();
        accessToken = prefs.getString("key_pref_access_token", "");
      }
      return accessToken;
    }
  }

  /**
   * Does nothing when no receiver is registered, so repeated calls have no further effect.
   * Clearing the field marks the manager as not listening.
   */
  public final void unregisterReceiver() {
    if(receiver != null) {
      LocalBroadcastManager helper = LocalBroadcastManager.getInstance(context);
      if(helper != null) {
        helper.unregisterReceiver(receiver);
      }
      receiver = null;
    }
  }

  /**
   * Resets HttpService for the manager's context. It is used on null intents, on exceptions in
   * onReceive and on unknown response types. It does not touch pendingRequests or the receiver.
   */
  public static void stopService(HttpRequestManager helper) {
    HttpService.resetApp(helper.context);
  }

  public final boolean hasPendingRequests() {
    return !pendingRequests.isEmpty();
  }

  /**
   * The order of constants matters: ResponseReceiver switches on ordinal(), so inserting or moving
   * a constant shifts every numbered case there. UNKNOWN has no endpoint in requestMap.
   */
  public enum RequestType {
    CARD_BALANCE,
    INFO,
    MENU_CATEGORY,
    MENU_ITEM,
    CARD_INFO,
    CARD_HIST,
    POINT_HIST,
    SHOP_LIST,
    COUPON_LIST,
    COUPON_APPLY,
    USER_UPDATE,
    USER_INFO,
    USER_DELETE,
    DEVICE_UPDATE,
    LOGOUT,
    ACCOUNT_REQUEST,
    LOGIN,
    ACCOUNT_REGISTER,
    ACCOUNT_MAIL_CHANGE_REQUEST,
    ACCOUNT_MAIL_CHANGE,
    ACCOUNT_RE_AUTH,
    ACCOUNT_PASSWORD_CHANGE,
    ACCOUNT_RESTORATION,
    ACCOUNT_LEAVE,
    USER_INFO_GUIDE,
    PRIVACY_POLICY_URL,
    TERM_OF_SERVICE_URL,
    SERVICE_NAME,
    DEVICE,
    EXTEND_POINT,
    ACCOUNT_GET,
    HOME_IMAGE,
    CARD_MERGE,
    CARD_IMAGE,
    PASSWORD_RESET_REQUEST,
    PASSWORD_RESET,
    SHOP_SEARCH,
    SHOP_CATEGORIES,
    SET_FAVORITE_SHOP,
    SHOP_KEYWORD_SEARCH,
    LEAFLET_IMAGE_LIST,
    REASON_LIST,
    SHOP_GENRE_LIST,
    SHOP_PAYMENT_LIST,
    SHOP_CATEGORY_NEWS,
    TWO_STEP_AUTH,
    TWO_STEP_AUTH_CODE_RESEND,
    POSTCODE_SEARCH,
    SEND_AUTH_CODE,
    FAVORITE_SHOP_ADD,
    FAVORITE_SHOP_DELETE,
    ONETIME_TOKEN,
    UNKNOWN
  }

  /**
   * Handles the local broadcasts for a batch. As an inner class, it writes the manager's response
   * fields and pendingRequests directly. intent and action hold the broadcast being handled, so
   * dispatchResponse can read the extra named by the action.
   */
  public final class ResponseReceiver
      extends BroadcastReceiver
  {
    public Intent intent;
    public String action;

    /**
     * Scans requestMap for the type whose endpoint name equals action and stops at the first
     * match. It returns UNKNOWN for an empty action or when nothing matches. The outer loop always
     * runs exactly once.
     */
    public final RequestType findRequestType(String action) {
      RequestType result = RequestType.UNKNOWN;
      if(!TextUtils.isEmpty(action)) {
        Iterator<RequestType> iterator = requestMap.keySet().iterator();
        while(true) {
          while(iterator.hasNext()) {
            RequestType type = iterator.next();
            if(TextUtils.equals(action, requestMap.get(type).name())) {
              result = type;
              break;
            }
          }
          break;
        }
      }
      return result;
    }

    /**
     * Handles one response. A null intent only resets the service. Otherwise, result code 0 goes
     * to dispatchResponse, and -1, -80 and -81 are forwarded with the type as obj. Any other code
     * becomes a type-specific negative status or, by default, -99 with the type. A missing
     * KEY_HTTP_RESULT extra reads as -99 and so takes the failure path.
     */
    @Override
    public final void onReceive(Context ctx, Intent intentParam) {
      if(intentParam == null) {
        stopService(HttpRequestManager.this);
      } else {
        try {
          intent = intentParam;

          action = intentParam.getAction();
          RequestType type = findRequestType(action);
          int httpResult = intentParam.getIntExtra("KEY_HTTP_RESULT", -99);
          // Cleared before the checks, so a success never leaves an earlier error visible through
          // getErrorResponse.
          errorResponse = null;

          if(httpResult != 0) {
            // On a failure, the extra stored under the action name is read as a BaseResponse. An
            // extra of any other class leaves errorResponse null.
            Serializable object = intentParam.getSerializableExtra(action);
            if(object instanceof BaseResponse) {
              BaseResponse response = (BaseResponse) object;
              errorResponse = response.error;
            }
          }

          if(httpResult == 0) {
            dispatchResponse(type);
          } else if(httpResult == -1) {
            sendResult(-1, type);
          } else if(httpResult == -80) {
            sendResult(-80, type);
          } else if(httpResult == -81) {
            sendResult(-81, type);
          } else if(httpResult == -82) {
            // Ordinal 22 is ACCOUNT_RESTORATION. For it, -82 is reported as status -8, the same as
            // its generic failure; the response is cast but only the status is sent. Every other
            // type gets -82 with the type in obj.
            if(type.ordinal() != 22) {
              sendResult(-82, type);
            } else {
              RestorationResponse responseRecord = (RestorationResponse) intent.getSerializableExtra(action);
              sendStatus(-8);
            }
          } else {
            // Failure statuses are chosen by RequestType ordinal. For example, 9 (COUPON_APPLY)
            // gives -10, 10 (USER_UPDATE) gives -2, 23 (ACCOUNT_LEAVE) gives -83 and 32
            // (CARD_MERGE) gives -13. The nested defaults add ordinals 12 to 19 and 45 to 49. Any
            // ordinal in none of these lists sends -99 with the type.
            switch(type.ordinal()) {
              case 9: {
                CouponApplyResponse responseRecord = (CouponApplyResponse) intent.getSerializableExtra(action);
                sendStatus(-10);
                break;
              }
              case 10: {
                sendStatus(-2);
                break;
              }
              case 22: {
                RestorationResponse responseRecord = (RestorationResponse) intent.getSerializableExtra(action);
                sendStatus(-8);
                break;
              }
              case 23: {
                sendStatus(-83);
                break;
              }
              case 29: {
                ExtendPointResponse responseRecord = (ExtendPointResponse) intent.getSerializableExtra(action);
                sendStatus(-12);
                break;
              }
              case 32: {
                // This failure path is the only place cardMergeError is filled. The CARD_MERGE
                // success case sends status 32 without storing anything.
                cardMergeError = (CardMergeResponse) intent.getSerializableExtra(action);
                sendStatus(-13);
                break;
              }
              case 38: {
                sendStatus(-18);
                break;
              }
              case 51: {
                sendStatus(-25);
                break;
              }
              case 34: {
                sendStatus(-16);
                break;
              }
              case 35: {
                sendStatus(-17);
                break;
              }
              default: {
                switch(type.ordinal()) {
                  case 12: {
                    sendStatus(-3);
                    break;
                  }
                  case 13: {
                    sendStatus(-4);
                    break;
                  }
                  case 14: {
                    sendStatus(-5);
                    break;
                  }
                  case 15: {
                    // Ordinals 15 to 18 store their response extra even on failure, so
                    // accountInfo, loginResult, registerResult and mailChangeResult then hold the
                    // failure response.
                    accountInfo = (AccountRequestResponse) intent.getSerializableExtra(action);
                    sendStatus(-6);
                    break;
                  }
                  case 16: {
                    loginResult = (LoginResponse) intent.getSerializableExtra(action);
                    sendStatus(-7);
                    break;
                  }
                  case 17: {
                    registerResult = (MemberCardResponse) intent.getSerializableExtra(action);
                    sendStatus(-9);
                    break;
                  }
                  case 18: {
                    mailChangeResult = (MailChangeRequestResponse) intent.getSerializableExtra(action);
                    sendStatus(-11);
                    break;
                  }
                  case 19: {
                    sendStatus(-14);
                    break;
                  }
                  default: {
                    switch(type.ordinal()) {
                      case 45: {
                        sendStatus(-19);
                        break;
                      }
                      case 46: {
                        sendStatus(-21);
                        break;
                      }
                      case 47: {
                        sendStatus(-22);
                        break;
                      }
                      case 48: {
                        sendStatus(-23);
                        break;
                      }
                      case 49: {
                        sendStatus(-24);
                        break;
                      }
                      default: {
                        sendResult(-99, type);
                        break;
                      }
                    }
                  }
                }
              }
            }
          }

          // Runs for successes and failures alike. remove drops one matching entry. When none
          // remain, the receiver is unregistered first and then 100 is sent with the last type, so
          // the callback sees the batch end after that type's own status.
          pendingRequests.remove(type);
          if(pendingRequests.isEmpty()) {
            unregisterReceiver();
            sendResult(100, type);
          }
        }
        catch(Exception exception) {
          stopService(HttpRequestManager.this);
        }
      }
    }

    /**
     * Success path: stores the extra named by the action in the matching field, then posts a
     * positive status. Status numbers are not derived from the ordinal. For example, POINT_HIST
     * (6) sends 54, USER_UPDATE (10) sends 11, ACCOUNT_LEAVE (23) sends 56, TWO_STEP_AUTH (45)
     * sends 47 and ONETIME_TOKEN (51) sends 55.
     */
    public final void dispatchResponse(RequestType type) {
      switch(type.ordinal()) {
        case 0: {
          cardBalance = (BalanceResponse) intent.getSerializableExtra(action);
          sendStatus(1);
          break;
        }
        case 1: {
          info = (NewsResponse) intent.getSerializableExtra(action);
          sendStatus(2);
          break;
        }
        case 2: {
          // Menu, coupon list, service name, push setting, card image and favorite add or delete
          // responses are cast into a local only. The cast still throws ClassCastException on an
          // extra of another class, and onReceive catches it.
          MenuCategoryResponse responseRecord = (MenuCategoryResponse) intent.getSerializableExtra(action);
          sendStatus(3);
          break;
        }
        case 3: {
          MenuItemResponse responseRecord = (MenuItemResponse) intent.getSerializableExtra(action);
          sendStatus(4);
          break;
        }
        case 4: {
          cardInfo = (CardResponse) intent.getSerializableExtra(action);
          sendStatus(5);
          break;
        }
        case 5: {
          cardHistory = (CardHistoryResponse) intent.getSerializableExtra(action);
          sendStatus(6);
          break;
        }
        case 6: {
          pointHistory = (PointHistoryResponse) intent.getSerializableExtra(action);
          sendStatus(54);
          break;
        }
        case 7: {
          ShopResponse responseRecord = (ShopResponse) intent.getSerializableExtra(action);
          // A null ShopResponse leaves shopList as it was but still sends status 7.
          if(responseRecord != null) {
            shopList = responseRecord.shops;
          }
          sendStatus(7);
          break;
        }
        case 8: {
          CouponListResponse responseRecord = (CouponListResponse) intent.getSerializableExtra(action);
          sendStatus(8);
          break;
        }
        case 9: {
          sendStatus(9);
          break;
        }
        case 10: {
          sendStatus(11);
          break;
        }
        case 11: {
          userInfo = (MemberProfileResponse) intent.getSerializableExtra(action);
          sendStatus(12);
          break;
        }
        case 12: {
          sendStatus(13);
          break;
        }
        case 13: {
          sendStatus(14);
          break;
        }
        case 14: {
          sendStatus(15);
          break;
        }
        case 15: {
          accountInfo = (AccountRequestResponse) intent.getSerializableExtra(action);
          sendStatus(16);
          break;
        }
        case 16: {
          loginResult = (LoginResponse) intent.getSerializableExtra(action);
          sendStatus(17);
          break;
        }
        case 17: {
          registerResult = (MemberCardResponse) intent.getSerializableExtra(action);
          sendStatus(18);
          break;
        }
        case 18: {
          mailChangeResult = (MailChangeRequestResponse) intent.getSerializableExtra(action);
          sendStatus(19);
          break;
        }
        case 19: {
          sendStatus(20);
          break;
        }
        case 20: {
          sendStatus(21);
          break;
        }
        case 21: {
          sendStatus(22);
          break;
        }
        case 22: {
          sendStatus(23);
          break;
        }
        case 23: {
          sendStatus(56);
          break;
        }
        case 24: {
          userInfoGuide = (MemberInformationResponse) intent.getSerializableExtra(action);
          sendStatus(24);
          break;
        }
        case 25: {
          privacyPolicyUrl = (PrivacyPolicyResponse) intent.getSerializableExtra(action);
          sendStatus(25);
          break;
        }
        case 26: {
          termsOfServiceUrl = (TermsOfServiceResponse) intent.getSerializableExtra(action);
          sendStatus(26);
          break;
        }
        case 27: {
          ServiceNameResponse responseRecord = (ServiceNameResponse) intent.getSerializableExtra(action);
          sendStatus(27);
          break;
        }
        case 28: {
          PushSettingResponse responseRecord = (PushSettingResponse) intent.getSerializableExtra(action);
          sendStatus(28);
          break;
        }
        case 29: {
          sendStatus(29);
          break;
        }
        case 30: {
          accountData = (MemberResponse) intent.getSerializableExtra(action);
          sendStatus(30);
          break;
        }
        case 31: {
          homeBanners = (AppBannerListResponse) intent.getSerializableExtra(action);
          sendStatus(31);
          break;
        }
        case 32: {
          sendStatus(32);
          break;
        }
        case 33: {
          UrlResponse responseRecord = (UrlResponse) intent.getSerializableExtra(action);
          sendStatus(33);
          break;
        }
        case 34: {
          passwordResetResult = (PasswordResetRequestResponse) intent.getSerializableExtra(action);
          sendStatus(34);
          break;
        }
        case 35: {
          sendStatus(35);
          break;
        }
        case 36: {
          nearbyShops = (NearbyShopsResponse) intent.getSerializableExtra(action);
          sendStatus(36);
          break;
        }
        case 37: {
          shopCategories = (ShopCategoryListResponse) intent.getSerializableExtra(action);
          sendStatus(37);
          break;
        }
        case 38: {
          sendStatus(38);
          break;
        }
        case 39: {
          keywordShops = (KeywordShopsResponse) intent.getSerializableExtra(action);
          sendStatus(39);
          break;
        }
        case 40: {
          leafletImages = (CampaignResponse) intent.getSerializableExtra(action);
          sendStatus(40);
          break;
        }
        case 41: {
          userReasons = (ReasonListResponse) intent.getSerializableExtra(action);
          sendStatus(41);
          break;
        }
        case 42: {
          shopGenres = (GenreListResponse) intent.getSerializableExtra(action);
          sendStatus(42);
          break;
        }
        case 43: {
          shopPayments = (PaymentResponse) intent.getSerializableExtra(action);
          sendStatus(43);
          break;
        }
        case 44: {
          shopCategoryNews = (CategoryNewsResponse) intent.getSerializableExtra(action);
          sendStatus(44);
          break;
        }
        case 45: {
          twoStepAuthResult = (AuthTokenResponse) intent.getSerializableExtra(action);
          sendStatus(47);
          break;
        }
        case 46: {
          sendStatus(49);
          break;
        }
        case 47: {
          postcodeAddress = (AddressResponse) intent.getSerializableExtra(action);
          sendStatus(50);
          break;
        }
        case 48: {
          sendStatus(51);
          break;
        }
        case 49: {
          FavoriteAddResponse responseRecord = (FavoriteAddResponse) intent.getSerializableExtra(action);
          sendStatus(52);
          break;
        }
        case 50: {
          FavoriteDeleteResponse responseRecord = (FavoriteDeleteResponse) intent.getSerializableExtra(action);
          sendStatus(53);
          break;
        }
        case 51: {
          onetimeToken = (OnetimeTokenResponse) intent.getSerializableExtra(action);
          sendStatus(55);
          break;
        }
        // UNKNOWN lands here when the action matched no endpoint. It resets the service and sends
        // no status. onReceive then tries to remove UNKNOWN from pendingRequests, which holds no
        // such entry.
        default: {
          Logger.warn("unknown type");
          stopService(HttpRequestManager.this);
          break;
        }
      }
    }

    /**
     * Posts an empty message whose what is the status, and does nothing when there is no handler.
     */
    public final void sendStatus(int status) {
      if(handler == null) {
        return;
      }
      handler.sendEmptyMessage(status);
    }

    /**
     * Like sendStatus, but carries the RequestType in obj. It is used for the shared codes -1,
     * -80, -81, -82 and -99, and for the batch end 100, where the callback needs to know which
     * type was involved.
     */
    public final void sendResult(int code, RequestType type) {
      if(handler == null) {
        return;
      }
      Message message = Message.obtain();
      message.what = code;
      message.obj = type;
      handler.sendMessage(message);
    }
  }
}
