/*
 * A single callback receiving the deleted tag and its position.
 */
package app.tagview;

/**
 * Told when a closable tag is deleted at the given position.
 */
public interface OnTagDeleteListener {
	void onTagDeleted(Tag tag, int position);
}
