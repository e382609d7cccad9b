/*
 * When run, makes the held label focusable, also in touch mode, because in touch mode requestFocus
 * succeeds only on views that are focusable in touch mode.
 */
package app.ui;

import android.widget.TextView;

/**
 * レイアウト後にラベルへフォーカスを移す(入力欄にフォーカスしてキーボードが開くのを防ぐ)
 */
public final class FocusLabelRunnable implements Runnable {

    public final TextView label;

    public FocusLabelRunnable(TextView label) {
        this.label = label;
    }

    @Override
    public final void run() {
        label.setFocusable(true);
        label.setFocusableInTouchMode(true);
        label.requestFocus();
    }
}
