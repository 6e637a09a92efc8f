package app.events;

/**
 * Otto event posted when the play time is up; it carries nothing.
 */
public class TimeUpEvent {

}
