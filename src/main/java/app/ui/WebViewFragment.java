/*
 * Shows a web page in a WebView. onCreateContentView sets the host's back icon and title through
 * ActionBarHost, configures the WebView, and posts a UrlLoadRunnable 100 ms later to load
 * KEY_PARAM_LOAD_URL. webView is kept until onDestroyContentView stops, clears and destroys it and
 * sets it to null; while it still holds a URL, a new view creation returns that WebView instead of
 * the new layout. onBackPressed steps back through page history first.
 */
package app.ui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import app.log.Logger;
import jp.co.kobebussan.android.gyomuca.R;

/**
 * Web画面を表示させるためのFragment
 */
public class WebViewFragment extends BaseFragment {

    /**
     * 混在コンテンツの設定値
     */
    public static final int MIXED_CONTENT_ALWAYS_ALLOW = 0;

    /**
     * 表示用WebView
     */
    public WebView webView;

    @Override
    public View onCreateContentView(
            final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_webview, container, false);

        FragmentActivity activity = getActivity();
        // Hosts that do not implement ActionBarHost get no icon or title change.
        if (activity instanceof ActionBarHost) {
            ActionBarHost actionBarHost
                    = (ActionBarHost) activity;
            actionBarHost.setHomeIndicator(R.drawable.ic_ico_arrow_left);
        }

        BaseBundle arguments = getArguments();
        String url = null;
        if (arguments != null) {
            url = arguments.getString("KEY_PARAM_LOAD_URL");
            // A missing title key yields the default, so the host receives a non-null string
            // whenever arguments exist.
            String title = arguments.getString("KEY_PARAM_ACTIONBAR_TITLE", "");
            FragmentActivity activity2 = getActivity();
            if (activity2 instanceof ActionBarHost) {
                ActionBarHost actionBarHost = (ActionBarHost) activity2;
                actionBarHost.setToolbarTitle(title);
            }
        }

        // A new setup runs when no WebView is kept or it has not yet loaded a URL; for example,
        // the first creation finds webView null and sets it up.
        if (webView == null || TextUtils.isEmpty(webView.getUrl())) {
            // WebView初期化
            webView = view.findViewById(R.id.webView);

            // カスタムのWebViewClientインスタンスを設定する
            webView.setWebViewClient(new WebClient());
            if (webView != null) {
                WebSettings webSettings = webView.getSettings();
                // JavascriptのEnable
                webSettings.setJavaScriptEnabled(true);
                // Viewリサイズを可能にする
                webSettings.setUseWideViewPort(true);
                // Viewの大きさに合わせて表示する
                webSettings.setLoadWithOverviewMode(true);
                // レイアウトアルゴリズムを変更する
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                // ズーム表示できるようにする
                webSettings.setBuiltInZoomControls(true);
                // ズームコントローラは表示しない
                webSettings.setDisplayZoomControls(false);
                // httpとhttpsの混在は互換モードで扱う(httpのスクリプト等は読み込まない)
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            // With no URL argument, the WebView is configured but nothing is loaded.
            if (!TextUtils.isEmpty(url)) {
                try {
                    // The Handler uses the calling thread's Looper; the 100 ms delay lets
                    // UrlLoadRunnable check webView and the resumed state when it fires.
                    new Handler().postDelayed(new UrlLoadRunnable(this, url), 100);
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        } else {
            // 読込済みのWebViewを再利用する
            view = webView;
        }
        return view;
    }

    @Override
    public void onDestroyContentView() {
        // The null check makes repeated calls harmless, and the null reset makes the next view
        // creation build a fresh WebView.
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        // 現在のWebViewに対して戻るボタンを設定する
        if (webView != null && webView.canGoBack()) {
            // 1つ前の画面
            webView.goBack();
            // Returns false after stepping back within page history, and true when there is no
            // history or no WebView.
            return false;
        }
        return true;
    }
    @Override
    public int getContainerId() {
        // This fragment reports View.NO_ID as its container id.
        return View.NO_ID;
    }

    /**
     * ActionBarのアイコンとタイトルの設定をActivityに委譲する
     */
    public interface ActionBarHost {

        /**
         * ActionBarのアイコン<br>
         * @param drawableId drawableのリソースID
         */
        void setHomeIndicator(int drawableId);

        /**
         * Actionbarのtitle<br>
         * @param title title
         */
        void setToolbarTitle(String title);
    }

    /**
     * WebView設定クラス<br>
     */
    public final class WebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every link itself rather than passing it to
            // another app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                     String failingUrl) {

        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                     WebResourceError error) {
            error.getErrorCode();
        }
    }
}
