/*
 * Reports visibility changes: setVisibility passes the resulting visibility to an optional
 * VisibilityChangeListener after the framework applies it. The tag overrides only delegate to
 * FrameLayout.
 */
package com.belvilio.kai.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CustomFrameLayout extends FrameLayout {

    private Context context;

    public interface VisibilityChangeListener {
        void onVisibilityChanged(int visibility);
    }

    private VisibilityChangeListener visibilityListener;
    @Override
    public Object getTag(int key) {
        return super.getTag(key);
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
    }

    public CustomFrameLayout(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public CustomFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public CustomFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

    }
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Fires on every setVisibility call, even when the value is unchanged. It reports
        // getVisibility() read after super, so the listener sees the applied state; the null check
        // covers calls made before a listener is set.
        if(visibilityListener!=null)
            visibilityListener.onVisibilityChanged(getVisibility());
    }

    /**
     * Only one listener is held, so a new one replaces the old, and passing null stops
     * notifications.
     */
    public void setVisibilityChangeListener(VisibilityChangeListener listener) {
        this.visibilityListener=listener;
    }
}
