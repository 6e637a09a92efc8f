/*
 * A row of image tabs, each inflated from item_tab, in which at most one tab shows the selected
 * look at a time. addTab stores a TabItem in insertion order and wires its button's click to
 * selectTab with that tab's list position. selectTab records the index, gives that tab the
 * selected look (visible background, even margins, selected image and a grow-and-fade-in
 * animation), gives every other tab the unselected look, and then notifies the listener.
 * deselectAll clears the look of every tab but leaves selectedIndex as it was.
 */
package com.belvilio.kai.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.belvilio.kai.R;

import java.util.ArrayList;
import java.util.List;

public class ImageTabLayout extends LinearLayout {
    private List<TabItem> tabs;
    /**
     * This starts at 0 before any tab exists or is selected, so getSelectedTabIndex returns 0 on
     * an empty layout.
     */
    private int selectedIndex = 0;
    private OnTabSelectedListener listener;

    public ImageTabLayout(Context context) {
        super(context);
        tabs = new ArrayList<>();
    }

    public ImageTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        tabs = new ArrayList<>();
    }

    private void onTabClicked(int index, View view) {
        selectTab(index);
    }

    public void addTab(int unSelectedImage, int selectedImage, int id, String text) {
        // The item is inflated without a parent, so addView later gives it this LinearLayout's
        // default layout params.
        View itemLayout = LayoutInflater.from(getContext()).inflate(R.layout.item_tab, null);

        AppCompatImageButton button = itemLayout.findViewById(R.id.tab);
        MaterialCardView background = itemLayout.findViewById(R.id.selectedTabBg);

        button.setImageResource(unSelectedImage);

        TabItem tabItem = new TabItem(unSelectedImage, selectedImage, button, background, id, text);
        tabs.add(tabItem);
        // The click handler captures the tab's position at insertion. This class only ever appends
        // to tabs, so the position stays valid.
        final int index = tabs.size() - 1;
        tabItem.button.setOnClickListener(v -> {
            onTabClicked(index, v);
        });

        addView(itemLayout);
    }

    public void deselectAll() {
        for (TabItem tabItem : tabs) {
            tabItem.applySelection(false);
        }
    }

    /**
     * Returns -1 when no tab has the id.
     */
    public int indexOfTabId(int id) {
        // The counter starts at -1 and is incremented before each comparison, so the first tab
        // compares at 0. For ids [7, 9], looking up 9 returns 1. With duplicate ids, the first
        // match wins.
        int index = -1;

        for (TabItem item : tabs) {
            index++;
            if (item.getId() == id) {
                return index;
            }
        }

        return -1;
    }

    public String getTabText(int index) {
        if (index >= 0 && index < tabs.size()) {
            return tabs.get(index).getText();
        }

        // Any out-of-range index, including any index on an empty layout, throws without a
        // message.
        throw new IllegalArgumentException();
    }

    public int getTabId(int index) {
        if (index >= 0 && index < tabs.size()) {
            return tabs.get(index).getId();
        }

        throw new IllegalArgumentException();
    }

    public int getSelectedTabIndex() {
        return selectedIndex;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public void selectTab(int index) {
        // The range is checked before any state changes, so with 3 tabs selectTab(3) throws and
        // keeps the old selection. Selecting the tab that is already selected re-runs the
        // animation and notifies the listener again.
        if (index >= 0 && index < tabs.size()) {
            selectedIndex = index;
            int ind = 0;
            for (TabItem tabItem : tabs) {
                if (ind == index) {
                    tabItem.applySelection(true);
                } else {
                    tabItem.applySelection(false);
                }
                ind++;
            }

            if (listener != null) {
                listener.onTabSelected(index);
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * This is an inner, non-static class so that applySelection can read dimensions through the
     * enclosing view's getContext().
     */
    private class TabItem {
        int unselectedImageRes;
        int selectedImageRes;
        public AppCompatImageButton button;
        public MaterialCardView background;
        String text;
        int id;

        TabItem(int unSelectedImage, int selectedImage, AppCompatImageButton button, MaterialCardView background, int id, String text) {
            this.unselectedImageRes = unSelectedImage;
            this.selectedImageRes = selectedImage;
            this.button = button;
            this.background = background;
            this.id = id;
            this.text = text;
        }

        /**
         * A single animated value drives scale X, scale Y and alpha together, so the button grows
         * and fades in at the same rate.
         */
        private void animateScale(ValueAnimator value) {
            button.setScaleX((Float)value.getAnimatedValue());
            button.setScaleY((Float)value.getAnimatedValue());
            button.setAlpha((Float)value.getAnimatedValue());
        }

        public String getText() {
            return text;
        }

        public int getId() {
            return id;
        }

        public void applySelection(boolean selected) {
            background.setVisibility(selected ? View.VISIBLE : View.GONE);
            // The cast requires the button's parent in item_tab to be a ConstraintLayout;
            // otherwise a ClassCastException is thrown.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) button.getLayoutParams();

            if (selected) {
                new StringBuilder().append((int) getContext().getResources().getDimension(R.dimen.wizard_lib_margin_unselected_bottom)).append("");
                // When selected, all four margins use wizard_lib_margin.
                layoutParams.setMargins((int) getContext().getResources().getDimension(R.dimen.wizard_lib_margin), (int) getContext().getResources().getDimension(R.dimen.wizard_lib_margin), (int) getContext().getResources().getDimension(R.dimen.wizard_lib_margin), (int) getContext().getResources().getDimension(R.dimen.wizard_lib_margin));
                button.setLayoutParams(layoutParams);

                button.setImageResource(selectedImageRes);

                // The value goes from 0 through 0.5 to 1.2 over 500 ms and runs once, so the
                // button starts invisible at zero size and ends at scale 1.2.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 0.5f, 1.2f);
                valueAnimator.setDuration(500);
                valueAnimator.addUpdateListener(valueAnimator1 -> this.animateScale(valueAnimator1));
                valueAnimator.setRepeatCount(0);
                valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
                valueAnimator.start();
            } else {
                // When unselected, the top margin uses wizard_lib_margin_unselected_bottom and the
                // bottom margin is 0, while the sides keep wizard_lib_margin.
                layoutParams.setMargins((int) getContext().getResources().getDimension(R.dimen.wizard_lib_margin), (int) getContext().getResources().getDimension(R.dimen.wizard_lib_margin_unselected_bottom), (int) getContext().getResources().getDimension(R.dimen.wizard_lib_margin), 0);
                button.setLayoutParams(layoutParams);

                button.setImageResource(unselectedImageRes);
                // This resets the scale that the selection animation left at 1.2.
                button.setScaleY(1.0f);
                button.setScaleX(1.0f);
            }

        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }
}
