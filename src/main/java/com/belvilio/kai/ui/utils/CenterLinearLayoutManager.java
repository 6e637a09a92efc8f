/*
 * A LinearLayoutManager that pads its RecyclerView so that the first and last items can come to
 * rest centred. Whenever the first or last adapter position is measured, it sets the leading or
 * trailing padding to half the space left beside that item, and picks the side from the
 * orientation and reverse-layout flag. The RecyclerView reference comes from onAttachedToWindow,
 * and onLayoutChildren measures item 0 ahead of the first layout.
 */
package com.belvilio.kai.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLinearLayoutManager extends LinearLayoutManager {
    /**
     * Set in onAttachedToWindow; measureChildWithMargins dereferences it, so the manager must be
     * attached before any child is measured.
     */
    private RecyclerView recyclerView;

    public CenterLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Pads the RecyclerView so the first and last items can be scrolled to the center
    @Override
    public void measureChildWithMargins(@NonNull View child, int widthUsed, int heightUsed) {
        // The adapter position is read before measuring; only positions 0 and itemCount-1 change
        // the padding, and every other item returns after the normal measure.
        int index = ((RecyclerView.LayoutParams) child.getLayoutParams()).getAbsoluteAdapterPosition();

        super.measureChildWithMargins(child, widthUsed, heightUsed);

        // With a single item both checks match, so both the leading and the trailing padding get
        // the same value.
        if (index != 0 && index != getItemCount()-1)
            return;

        switch (getOrientation())
        {
            case RecyclerView.HORIZONTAL:
            {
                // Half the free width beside the item, floored at zero: a 1080 px list with a 300
                // px item gives (1080-300)/2 = 390 px of padding for item 0, and an item wider
                // than the list gives 0.
                int width = Math.max((getWidth() - child.getMeasuredWidth()) / 2, 0);
                // Without reverse layout the first item gets start padding and the last gets end
                // padding; reverse layout swaps them, because item 0 then sits at the end.
                if (!getReverseLayout()) {
                    if (index == 0)
                        recyclerView.setPaddingRelative(width, recyclerView.getPaddingTop(), recyclerView.getPaddingEnd(), recyclerView.getPaddingBottom());
                    if (index == getItemCount()-1)
                        recyclerView.setPaddingRelative(recyclerView.getPaddingStart(), recyclerView.getPaddingTop(), width, recyclerView.getPaddingBottom());
                } else {
                    if (index == 0)
                        recyclerView.setPaddingRelative(recyclerView.getPaddingStart(), recyclerView.getPaddingTop(), width, recyclerView.getPaddingBottom());
                    if (index == getItemCount()-1)
                        recyclerView.setPaddingRelative(width, recyclerView.getPaddingTop(), recyclerView.getPaddingEnd(), recyclerView.getPaddingBottom());
                }
                break;
            }
            case RecyclerView.VERTICAL:
            {
                // The same rule along the height: top padding for the first item and bottom
                // padding for the last, swapped when the layout is reversed.
                int height = Math.max((getHeight() - child.getMeasuredHeight()) / 2, 0);
                if (!getReverseLayout()) {
                    if (index == 0)
                        recyclerView.setPaddingRelative(recyclerView.getPaddingStart(), height, recyclerView.getPaddingEnd(), recyclerView.getPaddingBottom());
                    if (index == getItemCount()-1)
                        recyclerView.setPaddingRelative(recyclerView.getPaddingStart(), recyclerView.getPaddingTop(), recyclerView.getPaddingEnd(), height);
                } else {
                    if (index == 0)
                        recyclerView.setPaddingRelative(recyclerView.getPaddingStart(), recyclerView.getPaddingTop(), recyclerView.getPaddingEnd(), height);
                    if (index == getItemCount()-1)
                        recyclerView.setPaddingRelative(recyclerView.getPaddingStart(), height, recyclerView.getPaddingEnd(), recyclerView.getPaddingBottom());
                }
                break;
            }
        }
    }

    @Override
    public void onAttachedToWindow(@NonNull RecyclerView view) {
        this.recyclerView = view;
        super.onAttachedToWindow(view);
    }

    @Override
    public void onLayoutChildren(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state) {
        // Measure the first item before the first layout so the padding is already applied
        if(getChildCount() == 0 && state.getItemCount() > 0)
        {
            // A temporary view taken from the recycler, measured only for its padding side effect
            // and then handed back to the pool.
            View firstChild = recycler.getViewForPosition(0);
            measureChildWithMargins(firstChild, 0, 0);
            recycler.recycleView(firstChild);
        }

        super.onLayoutChildren(recycler, state);
    }
}
