/*
 * Data holder for one tag chip: text, colors, sizes, corner radius, close marker, border stroke
 * and an optional string payload. The public constructor fills in defaults: id 0, white text at
 * size 14, not closable, radius 100, close text "×" and no stroke.
 */
package app.tagview;

import android.graphics.drawable.Drawable;

public class Tag {
	public String text;
	public int tagId;

	public int textColor;
	public float textSize;
	public float radius;

	public int backgroundColor;
	public int pressedColor;
	/**
	 * When this is non-null, TagAdapter.createBackground returns it instead of building a new
	 * drawable.
	 */
	public Drawable cachedBackground;
	public boolean closable;
	public int closeColor;
	public float closeSize;
	public String closeText;
	public float strokeWidth;
	public int strokeColor;
	/**
	 * Extra payload that callers attach with setData. It starts out null.
	 */
	private String data = null;

	public Tag(String text, int backgroundColor) {
		initialize(0, text, TagColors.whiteColor, 14.0f, backgroundColor, TagColors.shadowColor,
				false, TagColors.borderColor, 14.0f, 100f, "×", 0f, TagColors.iconColor);
	}

	/**
	 * Copies each argument into its field. The delete-indicator arguments map to the close fields,
	 * and a strokeWidth of 0 means no border is drawn.
	 */
	private void initialize(int id, String text, int tagTextColor, float tagTextSize, int layoutColor,
			int layoutColorPress, boolean isDeletable, int deleteIndicatorColor, float deleteIndicatorSize,
			float radius, String deleteIcon, float strokeWidth, int strokeColor) {

		this.tagId = id;
		this.text = text;
		this.textColor = tagTextColor;
		this.textSize = tagTextSize;
		this.backgroundColor = layoutColor;
		this.pressedColor = layoutColorPress;
		this.closable = isDeletable;
		this.closeColor = deleteIndicatorColor;
		this.closeSize = deleteIndicatorSize;
		this.radius = radius;
		this.closeText = deleteIcon;
		this.strokeWidth = strokeWidth;
		this.strokeColor = strokeColor;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
