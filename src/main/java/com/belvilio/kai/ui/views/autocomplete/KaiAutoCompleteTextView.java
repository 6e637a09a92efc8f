/*
 * Debounces autocomplete filtering. Each filter request shows the loading indicator, hides the
 * cancel view, drops any pending request and posts a new one after filterDelay milliseconds. When
 * that message fires, the parent's filtering runs, and onFilterComplete swaps the indicators back.
 */
package com.belvilio.kai.ui.views.autocomplete;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

public class KaiAutoCompleteTextView extends AutoCompleteTextView implements View.OnClickListener {

    final int stateIdle = 0;
    final int stateLoading = 1;
    final int stateEmpty = 2;
    final int stateError = 3;
    private ProgressBar loadingIndicator;

    private int filterDelay = 750;
    private boolean performFilter = true;
    /**
     * A Handler built without a Looper binds to the thread that constructs the view, so the
     * delayed filtering runs on that thread.
     */
    private final Handler filterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // obtainMessage(what, obj) leaves arg1 at 0, so the parent gets key code 0 here, not
            // the original key.
            KaiAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };
    private View cancelView;

    public KaiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void toggleIndicators(boolean loaded) {
        if (loaded) {
            if (cancelView != null) {
                cancelView.setVisibility(View.VISIBLE);
            }
            if (loadingIndicator != null) {
                loadingIndicator.setVisibility(View.GONE);
            }
        } else {
            if (cancelView != null) {
                cancelView.setVisibility(View.GONE);
            }
            if (loadingIndicator != null) {
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returning true lets filtering start for text of any length, including empty text.
     */
    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    public void onClick(View v) {
        //this is close button search action
        if (cancelView != null && cancelView.getVisibility() == View.VISIBLE) {
            setText("");
            requestFocus();
        }
    }

    @Override
    public void onFilterComplete(int count) {
        toggleIndicators(true);
        super.onFilterComplete(count);
    }

    @Override
    protected void performFiltering(final CharSequence text, final int keyCode) {
        if (performFilter) {
            toggleIndicators(false);
            // Removing the pending message restarts the wait, so only the last text is filtered.
            // With the 750 ms default, typing "a" then "b" 200 ms apart cancels the "a" request
            // and filters "ab" once, 750 ms after the second key.
            filterHandler.removeMessages(100);
            filterHandler.sendMessageDelayed(filterHandler.obtainMessage(100, text), filterDelay);
        }
    }

    public void setAutoCompleteDelay(int delay) {
        filterDelay = delay;
    }

    public void setCancelViewOverlap(View v) {
        if (v != null) {
            cancelView = v;
            v.setOnClickListener(this);
        }
    }

    public void setLoadingIndicator(ProgressBar indicator) {
        loadingIndicator = indicator;
    }

    public void setPerformFilter(boolean perform) {
        // When false, performFiltering does nothing: the indicators stay as they are and an
        // already queued request is not cancelled.
        performFilter = perform;
    }

}
