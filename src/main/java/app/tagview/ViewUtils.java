/*
 * Wraps UiHelper.dpToPx; the int cast truncates, so 4.8 px becomes 4.
 */
package app.tagview;

import android.content.Context;

import com.belvilio.kai.ui.utils.UiHelper;

/**
 * Unit conversions for the tag views, in whole pixels.
 */
public class ViewUtils {
	public static int dpToPx(Context context, float dp) {
		return (int) UiHelper.dpToPx(dp, context);
	}
}
