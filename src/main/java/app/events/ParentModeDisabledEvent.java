package app.events;

/**
 * Otto event posted when parent mode is switched off; it carries nothing.
 */
public class ParentModeDisabledEvent {

}
