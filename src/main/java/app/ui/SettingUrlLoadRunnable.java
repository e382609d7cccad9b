package app.ui;

/**
 * Holds a fragment and a string so the URL load can run later, wherever this Runnable is posted.
 */
public final class SettingUrlLoadRunnable implements Runnable {
    public final SettingWebViewFragment owner;
    public final String text;

    @Override
    public final void run() {
        SettingWebViewFragment webViewFragment = this.owner;
        String str = this.text;
        webViewFragment.loadUrl(str);
    }

    public SettingUrlLoadRunnable(SettingWebViewFragment webViewFragment, String str) {
        this.owner = webViewFragment;
        this.text = str;
    }
}
