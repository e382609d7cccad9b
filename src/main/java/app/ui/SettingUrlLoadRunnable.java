/*
 * Carries a SettingWebViewFragment and a url so that loading that url can be posted and run later.
 */
package app.ui;

public final class SettingUrlLoadRunnable implements Runnable {
    public final SettingWebViewFragment owner;
    public final String url;

    @Override
    public final void run() {
        this.owner.loadUrl(this.url);
    }

    public SettingUrlLoadRunnable(SettingWebViewFragment webViewFragment, String url) {
        this.owner = webViewFragment;
        this.url = url;
    }
}
