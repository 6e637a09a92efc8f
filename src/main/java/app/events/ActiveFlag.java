/*
 * Wraps one boolean active flag, set at construction and read through isActive.
 */
package app.events;

public class ActiveFlag {
    private boolean active;

    public boolean isActive() {
        return active;
    }

    public ActiveFlag(boolean active) {
        this.active = active;
    }
}
