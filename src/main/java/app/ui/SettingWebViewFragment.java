/*
 * Shows the terms of service, privacy policy or license in a WebView, chosen by the screen type
 * passed in the fragment arguments. The license page gets a bundled asset URL in onCreateView and
 * is loaded through a delayed post. The other two have no URL until onContentResume requests it
 * from the API, and onApiResult stores it in pageUrl and calls loadUrl. Once pageUrl is set, later
 * resumes do not request it again. Back presses step back through the WebView history before the
 * screen is allowed to close.
 */
package app.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;

import app.api.response.PrivacyPolicyResponse;
import app.api.response.TermsOfServiceResponse;
import app.http.HttpRequestManager;
import app.http.HttpRequestManager.RequestType;
import app.log.Logger;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.SettingActivity;

/**
 * 外部リンク表示画面(Web)<br>
 *
 * ・利用規約<br>
 * ・プライバシーポリシー<br>
 * ・ライセンス<br>
 *
 */
public final class SettingWebViewFragment extends SettingBaseFragment {
	
	// WebView
	public WebView webView = null;
	
	// 表示画面種類
	public SettingActivity.SettingScreen pageType;
	
	/**
	 * Null until set by the license branch or an API result; while it is empty, each
	 * onContentResume asks the API for the URL.
	 */
	public String pageUrl = null;
	
	// ---------------------- life cycle --------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		View fragView =  inflater
				.inflate(R.layout.fragment_setting_webview, container, false);
		setHomeAsUpIndicator(R.drawable.ic_ico_arrow_left);

		Bundle args = this.args;
		// Without arguments the title, WebView settings and URL are all skipped.
		if (args == null) {
			return fragView;
		} // if
		
		//---------------------------------------------
		// 画面種類
		//---------------------------------------------
		SettingActivity.SettingScreen screenType = (SettingActivity.SettingScreen)
				args.getSerializable("BUNDLE_KEY_SCREEN_TYPE");
		
		// Kept so onContentResume can pick the API to call.
		pageType = screenType;
		
		// タイトル更新
		setTitleText(getResString(titleResIds.get(screenType)));
		
		// WebView
		webView = fragView.findViewById(R.id.webView);
		webView.setWebViewClient(new PageWebViewClient());
		// 設定 -------------
		if (webView != null) {
			WebSettings settings = webView.getSettings();
			// JavaScriptの許可
			settings.setJavaScriptEnabled(true);
			// 縮小モード
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			// 表示アルゴリズム
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			// ピンチインズーム
			settings.setBuiltInZoomControls(true);
			// Allows pinch zoom without showing the on-screen zoom buttons.
			settings.setDisplayZoomControls(false);

			// HTTPSサイトにHTTPの画像やスクリプトを表示するかどうか
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		} // if
		
		// ライセンス表示
		if (screenType == SettingActivity.SettingScreen.LICENSE) {
			pageUrl = "file:///android_asset/html/license.html";
		} // if

		if (!TextUtils.isEmpty(pageUrl)) {
			String urlStr = pageUrl;
			if (!TextUtils.isEmpty(urlStr)) {
				try {
					// loadUrl does nothing unless the fragment is resumed, which it is not during
					// onCreateView, so the load is posted to run 100 ms later instead of being
					// called here.
					new Handler().postDelayed(new SettingUrlLoadRunnable(this, urlStr), 100);
					
				} catch (Exception e) {
					Logger.error(e.getMessage());
				} // try
			} // if
		} // if

		return fragView;
	} // onCreateView
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 解除 -------------
		if (webView != null) {
			// Stops loading, clears the cache (including disk files) and history, and then
			// destroys the WebView. It is nulled so later null checks in loadUrl and onBackPressed
			// skip it.
			webView.stopLoading();
			// 削除
			webView.clearCache(true);
			webView.clearHistory();
			webView.destroy();
			webView = null;
		} // if

		releaseScreen();
	}
	
	@Override
	public boolean onBackPressed() {
		// Returns true to let the screen close, or false when a WebView history step consumed the
		// back press.
		boolean isFinish = true;
		// WebViewの履歴を操作
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			isFinish = false;
		} // if
		return isFinish;
	} // onBackPressed
	
	//-------------- ApiRequestEvent --------------
	
	// API結果受取処理
	@Override
	public void onApiResult(int requestCode, HttpRequestManager r) {
		
		switch (requestCode) {
			// Both URL results share one path: 26 reads the terms of service URL, and 25 reads the
			// privacy policy URL.
			case 25:
			case 26:
				// URL取得
				if (requestCode == 26) {
					TermsOfServiceResponse entity = r.termsOfServiceUrl;
					if (entity != null) {
						pageUrl = entity.termsOfService;
					}
				} else {
					PrivacyPolicyResponse entity2 = r.privacyPolicyUrl;
					if (entity2 != null) {
						pageUrl = entity2.privacyPolicy;
					}
				}
				// A missing or empty URL cancels the remaining requests, hides progress and shows
				// the -99 error.
				if (TextUtils.isEmpty(pageUrl)) {
					// キャンセル
					r.cancelRequests();
					hideProgress();
					showErrorDialog(-99);

				} else {
					// 取得完了
					loadUrl(pageUrl);
				}
				break;

			case 100:
				// キャンセル
				r.cancelRequests();
				hideProgress();
				break;
			
			default:
				// キャンセル
				r.cancelRequests();
				hideProgress();
				showErrorDialog(requestCode);
				break;
		} // switch
	} // onApiResult

	@Override
	public void onContentResume() {

		//---------------------------------------------
		// URL未取得なら呼び出し
		//---------------------------------------------
		SettingActivity.SettingScreen screenType = pageType;
		// Only runs while no URL is known, so a license screen or an already fetched page makes no
		// request.
		if (TextUtils.isEmpty(pageUrl)) {
			ArrayList<RequestType> params = new ArrayList<RequestType>();
			// 実行API選定
			switch (screenType) {
				case AGREEMENT:
					// 利用規約
					params.add(RequestType.TERM_OF_SERVICE_URL);
					break;
				case PRIVACY_POLICY:
					// プライバシーポリシー
					params.add(RequestType.PRIVACY_POLICY_URL);
					break;
				// Any other screen type logs a warning and returns before starting a request or
				// showing progress.
				default:
					Logger.warn("type is error");
					// 何もせず終了
					return;
			} // switch

			HttpRequestManager r = getRequestManager();
			showProgress();
			// Progress is shown before starting; if the start is refused it is hidden again.
			boolean isRequest = r.startRequests(params);
			if (!isRequest) {
				hideProgress();
			} // if
		} // if
		
	} // onLoadContent
	
	//-------------- その他 --------------
	
	/**
	 * 画面用のURLからWebページを読み込む。
	 */
	public final void loadUrl(String urlStr) {
		// Loads nothing for an empty URL, a destroyed WebView or a fragment that is not resumed.
		if (TextUtils.isEmpty(urlStr)) {
			return;
		} // if
		if (webView == null) {
			return;
		} // if
		if (!isResumed()) {
			return;
		} // if

		try {
			// The string is parsed with Uri and rebuilt through a Uri.Builder before loading; any
			// exception is logged and nothing is loaded.
			Uri uri = Uri.parse(urlStr);
			Uri.Builder uriBuilder = uri.buildUpon();
			
			String loadUrl = uriBuilder.toString();

			webView.loadUrl(loadUrl);
			
		} catch (Exception e) {
			Logger.error(e.getMessage());
		} // try
	} // loadUrl

	/**
	 * 画面種類に紐付くタイトルリソースID
	 */
	public static final HashMap<SettingActivity.SettingScreen, Integer> titleResIds
			= new HashMap<SettingActivity.SettingScreen, Integer>() {
		{
			// Maps each of the three screen types to its title string, which onCreateView reads by
			// the type from the arguments.
			put(SettingActivity.SettingScreen.AGREEMENT, R.string.setting_agreement);
			put(SettingActivity.SettingScreen.PRIVACY_POLICY, R.string.setting_privacy_policy);
			put(SettingActivity.SettingScreen.LICENSE, R.string.setting_license);
		} // initializer
	}; // titleResIds
	
	public final class PageWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load clicked links itself instead of handing them
			// to another app.
			return false;
		} // shouldOverrideUrlLoading
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

	} // PageWebViewClient


}  // SettingWebViewFragment
