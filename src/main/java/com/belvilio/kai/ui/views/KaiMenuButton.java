/*
 * A compound menu button that inflates kai_menu_button into itself, with a title and an optional
 * thumbnail configured from XML attributes. It shows its enabled state by painting its first child
 * in the link colour, or grey when disabled. Every constructor inflates the layout exactly once,
 * either directly through initViews or through readAttributes.
 */
package com.belvilio.kai.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilio.kai.R;

public class KaiMenuButton extends LinearLayout {
    private TextView title;
    private ImageView thumb;
    private String label;
    boolean enabled;
    boolean thumbVisible;

    public KaiMenuButton(Context context) {
        super(context);
        initViews();
    }

    public KaiMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public KaiMenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * The colour, the field and the view's own enabled state change together.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            // The first child is the root of the inflated kai_menu_button layout. It always exists
            // because every constructor inflates the layout.
            getChildAt(0).setBackgroundColor(getResources().getColor(R.color.link_text));
        } else {
            getChildAt(0).setBackgroundColor(Color.GRAY);
        }

        this.enabled = enabled;
        super.setEnabled(enabled);
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.kai_menu_button, this);
        thumb = findViewById(R.id.thumb);
        title = findViewById(R.id.title);
    }

    private void readAttributes(AttributeSet attrs) {
        initViews();
        // Values are read by position in R.styleable.KaiMenuButton: 2 is the label, 1 is thumb
        // visibility and 0 is enabled. Both flags default to true when the attribute is absent.
        TypedArray array = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.KaiMenuButton, 0, 0);

        try {
            label = array.getString(2);
            title.setText(label);

            thumbVisible = array.getBoolean(1, true);
            if(!thumbVisible) {
                thumb.setVisibility(GONE);
            }

            enabled = array.getBoolean(0, true);
            if(!enabled) {
                getChildAt(0).setBackgroundColor(Color.GRAY);
            }
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            array.recycle();
        }
    }
}
