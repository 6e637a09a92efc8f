/*
 * Gives touch feedback and click dispatch for the rows of a SearchResultAdapter. A drag shrinks
 * the row's thumbnail; a release restores it and forwards the click to the adapter's onClick. Two
 * flags are shared across events. pressed blocks a new press while a click is cooling down, and
 * scaled records that the shrink is in effect, so it is undone only once.
 */
package app.image;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.belvilio.kai.R;

import app.log.Logger;
import app.ui.adapters.ContentThumbAdapter;
import app.ui.adapters.SearchResultAdapter;

public class TouchFeedbackListener implements View.OnTouchListener {

    private Logger logger = Logger.forClass(TouchFeedbackListener.class);
    private Context context;
    private SearchResultAdapter target;
    private boolean pressed = false;
    private boolean scaled = false;

    public TouchFeedbackListener(Context context, SearchResultAdapter target) {
        this.context = context;
        this.target = target;
    }

    /**
     * Scales the thumbnail row that the adapter returns for this view, pivoting on its centre.
     * ContentThumbAdapter rows shrink to 94% and other rows to 98%, and down=false animates back
     * to 100%. Views with the id more get no animation.
     */
    private void animateScale(View view, boolean down) {


        if (view.getId() == R.id.more) {

            return;
        }

        View thumbView = target.getThumbRowView(view);
        Animation scaleAnimation;
        if (!down) {
            if (target instanceof ContentThumbAdapter) {
                scaleAnimation = new ScaleAnimation(0.94f, 1.0f, 0.94f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            } else {
                scaleAnimation = new ScaleAnimation(0.98f, 1.0f, 0.98f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            }
        } else {
            if (target instanceof ContentThumbAdapter) {
                scaleAnimation = new ScaleAnimation(1f, 0.94f, 1.0f, 0.94f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            } else {
                scaleAnimation = new ScaleAnimation(1f, 0.98f, 1.0f, 0.98f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            }
        }
        // Fill-after keeps the end scale once the 200 ms animation finishes, so the row stays
        // shrunk until the restore animation runs.
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(200);
        thumbView.startAnimation(scaleAnimation);

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // While pressed is still set from an earlier click, a new ACTION_DOWN returns false, so no
        // second tap starts until the 1000 ms re-enable below clears the flag.
        if (pressed && event.getAction() == MotionEvent.ACTION_DOWN) {
            return false;
        }
        switch (event.getAction()) {
            // The shrink starts on the first move, not on down. The scaled flag stops later move
            // events from restarting it.
            case MotionEvent.ACTION_MOVE:
                pressed = true;
                if (!scaled) {
                    scaled = true;
                    animateScale(view, true);
                }
                return true;
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                return true;
            case MotionEvent.ACTION_UP:
                if (scaled) {
                    animateScale(view, false);
                    scaled = false;
                }
                // The view stays disabled from the click until 1000 ms later, when it is
                // re-enabled and pressed is cleared. This blocks double taps.
                if (target != null) {
                    view.setEnabled(false);
                    target.onClick(view);
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setEnabled(true);
                            pressed = false;
                        }
                    }, 1000);
                }
                // Returning false lets the view's own touch handling also see the release.
                return false;
            // A cancelled gesture undoes any shrink and clears pressed, without sending a click.
            case MotionEvent.ACTION_CANCEL:
                if (scaled) {
                    animateScale(view, false);
                    scaled = false;
                }
                pressed = false;
                return true;
            default:
                return true;

        }

    }

}
