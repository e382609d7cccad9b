/*
 * Hosts a single WebViewFragment in R.id.container below a toolbar with a close icon, and hands it
 * all launch-intent extras, tagged with the fragment's simple name. It does this only on first
 * creation, so after recreation the restored fragment is kept instead of a second one being added.
 */
package jp.ralnetro.android.valuewallet.activity;

import android.content.Intent;
import android.os.Bundle;

import jp.co.kobebussan.android.gyomuca.R;

import app.ui.WebViewFragment;

public final class WebViewActivity extends BaseAppCompatActivity implements WebViewFragment.ActionBarHost {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setupToolbar(true, R.drawable.ic_ico_close);

        if (savedInstanceState == null) {
            // fragment intent
            Intent fragmentIntent = getIntent();
            Bundle extra = fragmentIntent != null ? fragmentIntent.getExtras() : null;
            String tag = simpleNameOf(WebViewFragment.class);
            showFragment(new WebViewFragment(), extra, tag);
        }
    }

    @Override
    public int getContainerId() {
        return R.id.container;
    }
}
