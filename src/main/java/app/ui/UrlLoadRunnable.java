package app.ui;

import android.net.Uri;
import android.text.TextUtils;

import app.log.Logger;

public final class UrlLoadRunnable implements Runnable {
    /**
     * WebViewFragmentインスタンス
     */
    public final WebViewFragment owner;

    /**
     * URL
     */
    public final String url;

    public UrlLoadRunnable(WebViewFragment fragment, String u) {
        owner = fragment;
        url = u;
    }

    @Override
    public void run() {
        // Checks run when the delayed post fires. An empty URL, a WebView nulled by
        // onDestroyContentView, or a fragment that is not resumed skips the load.
        if (TextUtils.isEmpty(url)) {
            // URLの指定がない場合はreturn
            return;
        }
        if (owner.webView == null) {
            // WebViewの宣言ができていなければ実行しない
            return;
        }
        if (!owner.isResumed()) {
            return;
        }
        try {
            // URLをセットして表示する
            Uri u = Uri.parse(url);
            // Parse or load failures are only logged.
            String newUrl = u.buildUpon().toString();
            owner.webView.loadUrl(newUrl);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }
}
