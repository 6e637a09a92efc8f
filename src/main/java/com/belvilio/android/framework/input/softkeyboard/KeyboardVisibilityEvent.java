/*
 * Adds a global layout listener to the activity's root view. On every layout pass it compares the
 * root height with the visible window frame and calls the listener only when the open state flips.
 */
package com.belvilio.android.framework.input.softkeyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's layout and reports keyboard changes: the keyboard counts as open when
 * it covers more than 15% of the root view.
 */
public class KeyboardVisibilityEvent {

    private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;

    public static void setEventListener(Activity activity, final KeyboardVisibilityEventListener listener) {
        final View root = activity.findViewById(android.R.id.content).getRootView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visible = new Rect();
            private boolean wasOpened = false;

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(visible);
                int height = root.getHeight();
                // Example: a root of 2000 px with a visible frame of 1600 px leaves 400 px
                // covered, above the 300 px threshold, so the keyboard counts as open. A height of
                // 0 before the first layout never counts as open.
                boolean isOpen = height > 0 && height - visible.height() > height * KEYBOARD_MIN_HEIGHT_RATIO;
                // Only changes are reported, not every layout pass.
                if (isOpen != wasOpened) {
                    wasOpened = isOpen;
                    listener.onVisibilityChanged(isOpen);
                }
            }
        });
    }
}
