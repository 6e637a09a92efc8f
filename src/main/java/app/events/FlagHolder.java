/*
 * Holds one private boolean flag that starts as false; the class declares no methods.
 */
package app.events;

public class FlagHolder {
    private boolean enabled = false;
}
