/*
 * Single-method callback that FeedbackAdapter passes to its PagingAdapter base.
 */
package app.ui.adapters;

public interface RetryListener {
    void onRetry();
}
