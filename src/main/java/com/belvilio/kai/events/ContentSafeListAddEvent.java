/*
 * Mutable event holding an enabled flag, a text and its TYPE. Only the flag has a getter, so text
 * and type can be set here but not read back.
 */
package com.belvilio.kai.events;

public class ContentSafeListAddEvent {

    private boolean enabled;
    private String text;
    private TYPE type;

    public boolean isEnabled() {
        return enabled;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public enum TYPE{
        TEXT;
    }
}
