/*
 * Base class for score screens: each time the screen becomes visible it turns off night mode on
 * the dashboard activity, then calls the subclass hook applyScoreState.
 */
package app.screens;

public abstract class BaseScoreFragment extends SecureScreenFragment {



    protected abstract void applyScoreState();

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            getDashboardActivity().disableNightMode();
            applyScoreState();
        }
    }
}
