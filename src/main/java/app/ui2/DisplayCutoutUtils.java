package app.ui2;

import android.view.WindowManager;

/**
 * Utility method to set {@link WindowManager.LayoutParams#layoutInDisplayCutoutMode}.
 */
public final class DisplayCutoutUtils {

    /**
     * Sets the value of {@link WindowManager.LayoutParams#layoutInDisplayCutoutMode}.
     *
     * @param layoutParams  The {@link WindowManager.LayoutParams} in which to set
     *                      {@link WindowManager.LayoutParams#layoutInDisplayCutoutMode}.
     * @param cutoutMode    The cutout mode.
     */
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams,
                                                    int cutoutMode) {
        // The field exists only from API 28 on, so callers must check the SDK level before calling
        // this.
        layoutParams.layoutInDisplayCutoutMode = cutoutMode;
    }
}
