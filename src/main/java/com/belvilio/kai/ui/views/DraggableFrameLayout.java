/*
 * Lets a child be dragged vertically with ViewDragHelper, between a top bound taken from
 * home_list_margin_bottom and a bottomLimit computed from measured sizes. Touch events go to the
 * helper, which moves the captured child within clampViewPositionVertical's range. On release the
 * child settles at one of the two bounds, and computeScroll keeps that settle running frame by
 * frame. The helper is built in onAttachedToWindow, so touch handling needs the view attached
 * first.
 */
package com.belvilio.kai.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.belvilio.kai.R;

public class DraggableFrameLayout extends RelativeLayout {
    private ViewDragHelper dragHelper;
    private DragCallback dragCallback = new DragCallback();

    private View draggedView;

    public DraggableFrameLayout(@NonNull Context context) {
        super(context);
    }

    public DraggableFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggableFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        dragHelper = ViewDragHelper.create(this, 1.0f, dragCallback);
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_TOP);
    }

    /**
     * Set on every capture and used both as the largest top the child can take and as one settle
     * target.
     */
    private int bottomLimit;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        new StringBuilder().append("").append(event.getAction());
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of each gesture coming to this view and the helper.
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // True while a settle is in progress; posting an invalidate brings another computeScroll
        // on the next frame until the settle stops.
        if (dragHelper.continueSettling(true))
            ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        this.draggedView = child;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return super.shouldDelayChildPressedState();
    }

    @SuppressLint("ResourceType")
    private float computeBottomLimit(View dragged) {
        // Relies on measured heights. For example, a parent of 1800, a child of 1500 and a
        // home_item_height of 260 give a limit of 300 + 260 - 100 = 460.
        int parentHeight = getMeasuredHeight();
        int viewHeight = dragged.getMeasuredHeight();
        return (int) (parentHeight -viewHeight + getResources().getDimension(R.dimen.home_item_height) - (getResources().getDimension(R.dimen.home_item_height)/2.6));
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Every child is captured, and bottomLimit is refreshed from that child's current size
            // each time.
            bottomLimit = (int) computeBottomLimit(child);
            return true;
        }

        @Override
        public int clampViewPositionVertical(@SuppressLint("ResourceType") View child, int top, int dy) {
            // The new top is pinned between this margin and bottomLimit. With a margin of 40 and a
            // limit of 460, 600 becomes 460 and 10 becomes 40; if the limit is below the margin,
            // min makes the limit win.
            int bottomBound = (int) getResources().getDimension(R.dimen.home_list_margin_bottom);
            // bottomLimit is computed when the view is captured and is the clamp upper bound.
            int topBound =bottomLimit ;

            // return newTop position by applying respective bounds
            return Math.min(Math.max(top, bottomBound), topBound);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A non-zero range lets the helper capture vertical drags that begin over clickable
            // children.
            return (int) computeBottomLimit(child);
        }

        @SuppressLint("ResourceType")
        @Override
        public void onViewReleased(View capturedChild, float xvel, float yvel) {
            super.onViewReleased(capturedChild, xvel, yvel);
            new StringBuilder().append("mHeight ")
                    .append(capturedChild.getMeasuredHeight())
                    .append(" Y ")
                    .append(capturedChild.getY());
            // Velocity is ignored and only position decides. A 1500 px child gives a threshold of
            // 468.75, so releasing at Y 400 settles at bottomLimit and releasing at Y 500 settles
            // at the margin.
            if((float)(capturedChild.getMeasuredHeight())/3.2 >= Math.abs(capturedChild.getY()))
                dragHelper.settleCapturedViewAt(capturedChild.getLeft(), bottomLimit);
            else
                dragHelper.settleCapturedViewAt(capturedChild.getLeft(), (int) getResources().getDimension(R.dimen.home_list_margin_bottom));
            // Starts the redraw that drives computeScroll through the settle.
            invalidate();
        }
    }
}
