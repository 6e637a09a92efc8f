/*
 * Color constants parsed once from hex strings. The Tag constructor takes its white, shadow,
 * border and icon defaults from here.
 */
package app.tagview;

import android.graphics.Color;

public class TagColors {
	public static final int whiteColor = Color.parseColor("#ffffff");
	public static final int greenColor = Color.parseColor("#AED374");
	public static final int shadowColor = Color.parseColor("#88363636");
	public static final int borderColor = Color.parseColor("#ffffff");
	public static final int iconColor = Color.parseColor("#ffffff");
}
