package app.chip;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.google.android.material.internal.CheckableImageButton;

import accessibility.AccessibilityDelegateBase;
import nodeinfo.NodeInfoWrapper;

/**
 * Reports the button's checked state to accessibility events and node info.
 */
public final class CheckableImageAccessibilityDelegate extends AccessibilityDelegateBase {
    public final CheckableImageButton button;

    @Override
    public final void onInitializeEvent(View view, AccessibilityEvent event) {
        // Base initialization runs first, then the checked state is set on top of it.
        super.onInitializeEvent(view, event);
        event.setChecked(button.isChecked());
    }

    @Override
    public final void onInitializeNodeInfo(View view, NodeInfoWrapper info) {
        // The default node info is filled first so the checkable and checked values set after it
        // win.
        defaultDelegate.onInitializeAccessibilityNodeInfo(view, info.info);

        info.setCheckable(button.o);
        info.info.setChecked(button.isChecked());
    }

    public CheckableImageAccessibilityDelegate(CheckableImageButton button) {
        super();
        this.button = button;
    }
}
