/*
 * Holds one static flag, false until set, in a class that cannot be instantiated.
 */
package app.screens;

/**
 * Switches for how secure screens treat the parental session.
 */
final class AppConfig {

    /**
     * When set, every show or hide of a secure screen ends the session, so each screen asks for
     * the password again.
     */
    static boolean clearSessionOnHide;

    private AppConfig() {
    }
}
