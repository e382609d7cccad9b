/*
 * Scrolls a NestedScrollView to a fixed vertical offset with x at 0 when run, so a scroll can be
 * posted to happen later.
 */
package app.ui;

import androidx.core.widget.NestedScrollView;

public final class ScrollToRunnable implements Runnable {
    
    public final NestedScrollView scrollView;
    
    public final int scrollY;
    
    /**
     * コンストラクタ
     */
    public ScrollToRunnable(NestedScrollView scrollView, int scrollY) {
        this.scrollView = scrollView;
        this.scrollY = scrollY;
    }
    
    @Override
    public void run() {
        scrollView.scrollTo(0, scrollY);
    }
}
