package app.screens;

/**
 * A secure screen that opens the host navigation while it is shown without a pending password,
 * and closes it when hidden. NoNavigationFragment keeps the host navigation untouched.
 */
public abstract class NavigationFragment extends SecureScreenFragment {
}
