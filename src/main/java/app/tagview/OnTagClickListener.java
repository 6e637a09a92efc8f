/*
 * Callback for a tap on a tag chip, giving the tag and its layout position.
 */
package app.tagview;

public interface OnTagClickListener {
	void onTagClick(Tag tag, int position);
}
