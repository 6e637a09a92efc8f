package app.events;

/**
 * Otto event posted once Unity has finished loading; it carries nothing.
 */
public class UnityLoadedEvent {

}
