/*
 * FrameLayout with two helpers: resetClickable makes it clickable again and clears the pending
 * flag, and show makes it visible.
 */
package com.belvilio.kai.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubeContainer extends FrameLayout {

    /**
     * Starts false, and resetClickable sets it back to false.
     */
    private boolean pending = false;

    public YouTubeContainer(Context context) {
        super(context);
    }

    public YouTubeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubeContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void resetClickable() {
        setClickable(true);
        pending = false;
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
