/*
 * Two callbacks that let a caller react to a retry or a cancel choice.
 */
package app.image;

public interface RetryListener {
    void onRetry();
    void onCancel();
}
