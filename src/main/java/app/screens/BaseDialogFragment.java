package app.screens;

/**
 * A secure screen shown as a dialog over the current one, such as the score and certificate
 * notices; subclasses build the dialog in onCreateDialog.
 */
public abstract class BaseDialogFragment extends SecureScreenFragment {
}
