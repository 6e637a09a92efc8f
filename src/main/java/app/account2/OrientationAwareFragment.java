/*
 * Marks the screen as parental when its view is created and when it returns from the back stack,
 * and routes the current orientation to the empty onLandscape and onPortrait hooks that subclasses
 * override. Configuration changes re-run that routing, and subclasses may also call
 * applyOrientationLayout themselves. Every onStart clears the texts held by the GameConvoScreen
 * singleton.
 */
package app.account2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import app.screens.BaseScreenFragment;
import com.belvilio.kai.game.GameConvoScreen;

public abstract class OrientationAwareFragment extends BaseScreenFragment {

    @Override
    public void onResumeFromBackStack() {
        super.onResumeFromBackStack();
        setParentalScreen(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setParentalScreen(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientationLayout();
    }

    /**
     * Reads the orientation from the activity's resources, not from the new configuration. Nothing
     * runs when the fragment is detached, or for an orientation that is neither landscape nor
     * portrait.
     */
    public void applyOrientationLayout() {
        if (getActivity() != null) {
            switch (getActivity().getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    onLandscape();
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    onPortrait();
                    break;
            }
        }
    }

    public void onLandscape() {
    }

    public void onPortrait() {
    }

    @Override
    public void onStart() {
        super.onStart();
        GameConvoScreen.getInstance().clearTexts();
    }
}
