/*
 * ScrollView that leaves horizontal drags to its children. On each move it compares the distance
 * from the down point along both axes. It declines to intercept when the horizontal distance is
 * larger, and otherwise uses normal ScrollView interception.
 */
package com.belvilio.kai.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import app.log.Logger;

public class ScrollViewContainer extends ScrollView {

    /**
     * Start point of the current gesture, set on ACTION_DOWN and used as the origin for every
     * following move.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Latest move position; apart from the delta calculation it is only read by the debug log.
     */
    private float mUpX;
    private float mUpY;
    Logger logger = Logger.forClass(ScrollViewContainer.class);

    public ScrollViewContainer(Context context) {
        super(context);
    }

    public ScrollViewContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        logger.debug("CHANNELLIST", "action :: "+event.getAction()+"  X: "+event.getX() + " Y: "+event.getY()+" downx: "+mDownX+" downY "+mDownY+" mUpX "+mUpX+" mUpY:"+mUpY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mUpX = event.getX();
                mUpY = event.getY();
                try {
                    // For example, down at (100,200) and move at (160,220) give deltaX 60 against
                    // deltaY 20, so the result is false. Equal distances go to super, so ties
                    // count as vertical.
                    float deltaX = mUpX - mDownX;
                    float deltaY = mUpY - mDownY;
                    // Horizontal drags are left to the children
                    if (Math.abs(deltaX) > Math.abs(deltaY)) {
                        return false;
                    }else{
                        return super.onInterceptTouchEvent(event);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        // Down, up, cancel and every other action reach the default ScrollView handling, so it
        // still sees the down event that starts its own tracking.
        return super.onInterceptTouchEvent(event);
    }


}
