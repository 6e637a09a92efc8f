package app.screens;

import android.content.pm.ActivityInfo;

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
}
