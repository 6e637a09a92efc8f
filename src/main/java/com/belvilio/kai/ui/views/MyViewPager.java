/*
 * A ViewPager whose swiping can be switched off and whose height wraps its tallest child instead
 * of following the parent's height spec.
 */
package com.belvilio.kai.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When paging is disabled, touches are neither intercepted nor handled, so swipes cannot
        // change the page.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;

        for(int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is measured with an unlimited height to find its natural height, and the
            // width spec is passed through unchanged.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();

            if(h > height)
                height = h;
        }

        // With no children, or only zero-height children, the parent's spec is kept. For example,
        // children of 120 and 300 px give an exact height of 300.
        if (height != 0)
        {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
