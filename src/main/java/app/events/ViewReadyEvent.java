package app.events;

/**
 * Otto event posted once a screen's view is ready; it carries nothing.
 */
public class ViewReadyEvent {

}
