/*
 * Like BaseScoreFragment, it turns off night mode and applies the subclass score state each time
 * it becomes visible; in addition it calls disableSecurity on first creation only, not when
 * restored from saved state.
 */
package app.screens;

import android.os.Bundle;

import androidx.annotation.Nullable;

public abstract class GameScoreFragment extends SecureScreenFragment {


    protected abstract void applyScoreState();

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            getDashboardActivity().disableNightMode();
            applyScoreState();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            disableSecurity();
        }
    }
}
