/*
 * Single no-argument callback that runs when something is dismissed.
 */
package app.image;

public interface DismissListener {
    public void onDismiss();
}
