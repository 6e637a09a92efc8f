package app.screens;

/*
 A Navigation fragment that prevents access to the host navigation.
 */
public abstract class NoNavigationFragment extends NavigationFragment {

    /**
     * No-op overrides, so security changes never toggle host navigation.
     */
    @Override
    protected void enableHostNavigation() {}

    @Override
    protected void disableHostNavigation() {}
}
