// Stands in for androidx.percentlayout's androidx.percentlayout.widget.PercentLayoutHelper.
package androidx.percentlayout.widget;

/** Holds a child's size as a fraction of its parent's. */
public class PercentLayoutHelper {

    /**
     * The library's class also holds height, margin and aspect ratio fractions.
     */
    public static class PercentLayoutInfo {
        /** The width as a fraction of the parent's width; below 0 when not set. */
        public float widthPercent = -1f;
    }
}
