/*
 * Mirrors a CheckableImageButton's checkable and checked state into the accessibility events and
 * node info built for a view, after the default delegate behaviour has filled them in.
 */
package app.chip;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.google.android.material.internal.CheckableImageButton;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class CheckableImageAccessibilityDelegate extends AccessibilityDelegateCompat {
    public final CheckableImageButton button;

    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(view, event);
        // Reads the button's live state at each event, so the reported value follows later
        // toggles.
        event.setChecked(button.isChecked());
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(view, info);

        info.setCheckable(button.isCheckable());
        // Sets checked on the unwrapped platform node info directly.
        info.unwrap().setChecked(button.isChecked());
    }

    public CheckableImageAccessibilityDelegate(CheckableImageButton button) {
        super();
        this.button = button;
    }
}
