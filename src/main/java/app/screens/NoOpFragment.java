/*
 * An orientation-handling base class whose host navigation enable and disable hooks do nothing.
 */
package app.screens;

public abstract class NoOpFragment extends OrientationFragment {
    @Override
    protected void enableHostNavigation() {
    }

    @Override
    protected void disableHostNavigation() {
    }

}
