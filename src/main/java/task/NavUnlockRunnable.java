/*
 * When run, clears the given MainActivity's navLocked flag so that navigation taps are accepted
 * again; it keeps the activity reference from construction until then.
 */
package task;

import jp.ralnetro.android.valuewallet.activity.MainActivity;

/**
 * 連続タップ防止のロックを解除する
 */
public final class NavUnlockRunnable implements Runnable {

    public final MainActivity activity;

    public NavUnlockRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.navLocked = false;
    }
}
