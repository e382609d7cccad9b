/*
 * When run, applies the parent MemberRegisterFragment's scrollY to the scroll view, reading the
 * value at run time rather than at construction.
 */
package app.ui;

import androidx.core.widget.NestedScrollView;

public final class ScrollRunnable implements Runnable {
    /**
     * 親Fragmentインスタンス
     */
    public final MemberRegisterFragment parentFragment;

    /**
     * ViewScroll対象View
     */
    public final NestedScrollView scrollView;

    public ScrollRunnable(MemberRegisterFragment parent, NestedScrollView scroll) {
        parentFragment = parent;
        scrollView = scroll;
    }

    @Override
    public void run() {
        scrollView.setScrollY(parentFragment.scrollY);
    }
}
