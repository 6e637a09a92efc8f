package app.events;

/**
 * Otto event posted when an avatar is chosen; it carries nothing.
 */
public class AvatarChooseEvent {

}
