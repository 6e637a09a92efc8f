package app.screens;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

// Restores sensor-driven orientation whenever the screen is shown or resumed
public abstract class OrientationFragment extends NavigationFragment {

    @Override
    protected void onVisibilityChanged(boolean visibility) {
        super.onVisibilityChanged(visibility);
        if (visibility) {
            lockOrientation();
        }
    }


    /**
     * Despite the name, this unlocks rotation. The screen mode is reset first, then full-sensor
     * orientation is requested.
     */
    void lockOrientation() {
        getDashboardActivity().disableNightMode();
        requireActivity().
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        lockOrientation();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onLandscape();
        }
    }

    /**
     * Called when the screen turns to landscape; returns whether the screen handled the change.
     */
    public boolean onLandscape() {
        return false;
    }
}
