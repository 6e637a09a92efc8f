/*
 * Screen that calls markActive when created and again each time it becomes visible.
 */
package app.screens;

import android.os.Bundle;

import androidx.annotation.Nullable;

public abstract class DeferredLoadFragment extends DelayedProgressFragment {
    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible){
            markActive();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        markActive();
    }
}
