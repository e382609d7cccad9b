/*
 * When run, repositions the fifth child (index 4) of a container as a square anchored to the
 * parent's top-left corner, offset 165dp from the left and 15dp from the top.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.util.ViewUtils;

public final class LayoutFixRunnable implements Runnable {
    public final Activity activity;

    public final ViewGroup container;

    public LayoutFixRunnable(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    @Override
    public final void run() {
        // Any exception is swallowed and the layout is left as it was, such as the null child that
        // getChildAt returns when fewer than five children exist.
        try {
            int leftMargin = ViewUtils.dpToPx(this.activity.getApplicationContext(), 165);
            int topMargin = ViewUtils.dpToPx(this.activity.getApplicationContext(), 15);
            View child = this.container.getChildAt(4);
            // Width and height both take the child's current height, so the child must already be
            // measured; a height of 0 gives a zero-size view.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(child.getHeight(), child.getHeight());
            // Verbs 9 and 10 are ALIGN_PARENT_LEFT and ALIGN_PARENT_TOP. Verbs 11 and 12,
            // ALIGN_PARENT_RIGHT and ALIGN_PARENT_BOTTOM, are cleared with 0.
            params.addRule(9);
            params.addRule(10);
            params.addRule(11, 0);
            params.addRule(12, 0);
            params.setMargins(leftMargin, topMargin, 0, 0);
            child.setLayoutParams(params);
        } catch (Exception e) {
            e.getMessage();
        }

    }
}
