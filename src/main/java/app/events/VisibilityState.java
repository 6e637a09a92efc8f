/*
 * Wraps one boolean visibility flag, set at construction and read through isVisible.
 */
package app.events;

public class VisibilityState {
    private boolean visible;

    public VisibilityState(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
