/*
 * Wraps a click listener so that a view ignores further clicks for a delay after each handled one,
 * 1000 ms by default. The view is made unclickable before the wrapped listener runs. A delayed
 * post on that same view makes it clickable again.
 */
package app.ui;

import android.view.View;

public class DebouncedClickListener implements View.OnClickListener {

    private View.OnClickListener listener;
    private int delayMillis;

    public DebouncedClickListener(View.OnClickListener listener) {
        this(listener, 1000);
    }

    public DebouncedClickListener(View.OnClickListener listener, int delayMillis) {
        this.listener = listener;
        this.delayMillis = delayMillis;
    }

    @Override
    public void onClick(final View view) {
        view.setClickable(false);
        listener.onClick(view);

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, delayMillis);
    }
}
