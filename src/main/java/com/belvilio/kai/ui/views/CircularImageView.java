/*
 * Subclasses the CircleImageView library view without adding any behaviour; the three constructors
 * pass straight through, so it works from code, from XML layouts and with a default style.
 */
package com.belvilio.kai.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Image cropped to a circle, such as a channel's picture.
 */
public class CircularImageView extends CircleImageView {

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
