/*
 * Text view that outlines its text. onDraw paints the text normally; when a stroke color is set,
 * it paints the text again with the paint in stroke style and that color, then restores fill style
 * and the original text color. The outline settings come from the stroke XML attributes read in
 * the constructors, or from setStroke.
 */
package com.belvilio.kai.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belvilio.kai.R;

public class StrokeAppCompatTextView extends AppCompatTextView {

    private float strokeWidth;
    /**
     * Boxed so that null means no outline; it stays null unless the stroke attribute is present or
     * setStroke is called.
     */
    private Integer strokeColor;
    private Paint.Join strokeJoin;
    private float strokeMiter;

    public StrokeAppCompatTextView(Context context) {
        super(context);
        parseAttributes(null);
    }

    public StrokeAppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
    }

    public StrokeAppCompatTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(attrs);
    }

    public void parseAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StrokeAppCompatTextView);
            if (typedArray.hasValue(R.styleable.StrokeAppCompatTextView_stroke)) {
                // Sizes are read as whole pixels; width falls back to 1 and miter to 10 when their
                // attributes are absent.
                float strokeWidth = typedArray.getDimensionPixelSize(R.styleable.StrokeAppCompatTextView_strokeWidth, 1);
                int strokeColor = typedArray.getColor(R.styleable.StrokeAppCompatTextView_stroke, Color.BLACK);
                float strokeMiter = typedArray.getDimensionPixelSize(R.styleable.StrokeAppCompatTextView_strokeMiter, 10);
                Paint.Join strokeJoin = null;

                // 0 selects miter, which is also the default, 1 selects bevel and 2 round; any
                // other value leaves strokeJoin null.
                switch (typedArray.getInt(R.styleable.StrokeAppCompatTextView_strokeJoinStyle, 0/*miter*/)) {
                    case 0:
                        strokeJoin = Paint.Join.MITER;
                        break;
                    case 1:
                        strokeJoin = Paint.Join.BEVEL;
                        break;
                    case 2:
                        strokeJoin = Paint.Join.ROUND;
                        break;
                }
                setStroke(strokeWidth, strokeColor, strokeJoin, strokeMiter);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Saved because the stroke pass overwrites the text color and it must be put back
        // afterwards.
        int textColor = getCurrentTextColor();

        // Draws the outline on top of the filled text
        if (strokeColor != null) {
            Paint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(strokeJoin);
            paint.setStrokeMiter(strokeMiter);
            // TextView colors its glyphs from the current text color rather than the paint's own
            // color, so the outline color is applied through setTextColor.
            setTextColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);
            super.onDraw(canvas);
            // Restored so that the next onDraw starts its first pass with filled text.
            paint.setStyle(Paint.Style.FILL);
            setTextColor(textColor);
        }
    }

    /**
     * Only stores the values; they appear on the next onDraw.
     */
    public void setStroke(float width, int color, Paint.Join join, float miter) {
        strokeWidth = width;
        strokeColor = color;
        strokeJoin = join;
        strokeMiter = miter;
    }
}
