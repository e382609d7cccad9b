/*
 * Sets a click listener on a view, skipping a null view without error.
 */
package widget;

import android.view.View;

/**
 * ビューにクリックリスナを設定する
 */
public final class ClickBinder {

    public final void bind(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
