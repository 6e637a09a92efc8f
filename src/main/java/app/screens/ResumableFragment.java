/*
 * Holds an active flag set by markActive and cleared by markInactive; visibility changes pass
 * straight to the base.
 */
package app.screens;

public abstract class ResumableFragment extends BaseFragment {

    boolean active;

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
    }

    protected void markActive() {
        active = true;
    }

    protected void markInactive() {
        active = false;
    }
}
