package app.util;

/**
 * The parental password session: active once the password is verified, until a secure screen
 * locks it again. On demand means secure screens ask for the password when they are shown.
 */
public class ParentalSession {

    private boolean active;
    private boolean onDemand;

    public boolean isActive() {
        return active;
    }

    /**
     * Opens the session after the password was verified.
     */
    public void activate() {
        active = true;
    }

    public void lock() {
        active = false;
    }

    public boolean isOnDemand() {
        return onDemand;
    }

    public void setOnDemand(boolean onDemand) {
        this.onDemand = onDemand;
    }

    public void clearSession() {
        active = false;
        onDemand = false;
    }
}
