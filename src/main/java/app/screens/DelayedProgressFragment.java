package app.screens;

/**
 * A secure screen that loads its content after it is created and shows its own progress view
 * meanwhile; subclasses show and hide that view.
 */
public abstract class DelayedProgressFragment extends SecureScreenFragment {
}
