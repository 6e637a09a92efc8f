/*
 * Callback for KeyboardVisibilityEvent, called with the new keyboard state.
 */
package com.belvilio.android.framework.input.softkeyboard;

/**
 * Told when the soft keyboard opens or closes.
 */
public interface KeyboardVisibilityEventListener {
    void onVisibilityChanged(boolean isOpen);
}
