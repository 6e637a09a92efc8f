package app.events;

/**
 * Otto event posted when a favourite has been added; it carries nothing.
 */
public class FavoriteAddedEvent {

}
