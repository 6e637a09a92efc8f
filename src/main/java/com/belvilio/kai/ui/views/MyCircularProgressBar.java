/*
 * Wraps a CircularProgressCounter inflated from layout_my_circular_progress. It applies the text
 * size and ring width taken from XML, plus a fixed progress colour, then forwards start and cancel
 * calls to the counter.
 */
package com.belvilio.kai.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvilio.kai.R;

public class MyCircularProgressBar extends ConstraintLayout {
    private float fontSize;
    private float circleWidth;
    private CircularProgressCounter progressCounter;

    public MyCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircularProgressCounterAttr, 0, 0);

        try {
            // Index 0 is the text size and index 1 is the ring width, each falling back to its
            // default dimension. A failure is printed, and the affected field stays 0.
            fontSize = array.getDimension(0, context.getResources().getDimension(R.dimen.default_text_size));
            circleWidth = array.getDimension(1, context.getResources().getDimension(R.dimen.default_progressbar_width));
        } catch (Exception e) {
            e.printStackTrace();
        }

        initCounter();
    }

    /**
     * Without attributes, fontSize and circleWidth keep their initial 0.0f and are passed to the
     * counter as they are.
     */
    public MyCircularProgressBar(Context context) {
        super(context);

        initCounter();
    }


    private void initCounter() {
        // The layout is inflated against this view for its layout params but not attached, and is
        // added explicitly once the counter has been configured.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_my_circular_progress, this, false);
        progressCounter = v.findViewById(R.id.circularProgressCounter);
        progressCounter.setFontSize(fontSize);
        progressCounter.setCircleWidth(circleWidth);
        progressCounter.setProgressColor(Color.parseColor("#9B59B6"));
        addView(v);
    }

    public void resetCounter() {
        progressCounter.cancelAll();
    }

    public void updateCounter(int delay, String start, CircularProgressCounter.OnFinishListener listener) {
        progressCounter.start(delay, start, listener);
    }
}
