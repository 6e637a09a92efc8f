package app.events;

/**
 * Otto event posted when a login has completed; it carries nothing.
 */
public class LoginCompleteEvent {

}
