/*
 * Slides one view in or out along an axis by a full screen width or height, and reports the start
 * and completion to an AnimationListener, flagged with whether the move was outward. slideIn or
 * slideOut picks the axis, and the direction method builds a translation ObjectAnimator into the
 * shared animator field. startAnimator then shows the GameConvoScreen overlay, switches the view
 * to a hardware layer and starts the animator with this object as its listener. onAnimationEnd
 * restores the layer type, notifies the listener and clears GameConvoScreen's pending flag. As a
 * LifecycleObserver it pauses the current animator when its owner pauses or is destroyed, and
 * resumes it only if the owner's tag is the current screen and the parental flag is off.
 */
package com.belvilio.kai.ui.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.content.NavigationWrapper;
import app.log.Logger;
import app.util.ScreenUtils;
import com.belvilio.kai.game.GameConvoScreen;

public class AnimationUtils implements LifecycleObserver, Animator.AnimatorListener {
    private final String TAG = "ANIMATION_UTILS";
    private Logger logger = Logger.forClass(AnimationUtils.class);
    /**
     * Stays 0 until setDuration is called, and a 0 duration makes a slide jump straight to its end
     * value.
     */
    private long duration;
    private View view;
    /**
     * Width at index 0 and height at index 1, in pixels, read once in the constructor; every slide
     * distance comes from these values.
     */
    private int[] screenSize;

    /**
     * Set true by the slide-out methods and false by the slide-in ones; it is passed to the
     * listener callbacks and gates the 100 ms start delay.
     */
    private boolean reversed = false;

    /**
     * Only the most recently built animator is kept, and pause, resume and the lifecycle callbacks
     * act on it alone.
     */
    private ObjectAnimator animator = null;

    private AnimationListener listener;

    public enum AnimationAxis {
        HORIZONTAL,
        VERTICAL
    }

    public enum AnimationDirection {
        LEFT,
        RIGHT,
        UP,
        DOWN
    }

    public interface AnimationListener {
        void onAnimationComplete(boolean reversed);

        void onAnimationStart(boolean reversed);
    }


    /**
     * Compared with NavigationWrapper's current screen tag in onOwnerResume.
     */
    private String ownerId = "";

    private boolean isParental = false;

    public AnimationUtils(Context context, View view, String ownerId, boolean isParental) {
        this.view = view;
        screenSize = ScreenUtils.getScreenSizePx(context);
        this.isParental = isParental;
        this.ownerId = ownerId;
    }

    public static void fadeIn(Drawable topLayer, int duration) {
        // Animates the drawable's alpha property from 0 to 255, the full range that
        // Drawable.setAlpha takes; fadeOut runs the same range backwards.
        PropertyValuesHolder holder = PropertyValuesHolder.ofInt("alpha", 0, 255);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(topLayer, holder);
        animator.setTarget(topLayer);
        animator.setDuration(duration);
        animator.start();
    }

    public static void fadeOut(Drawable topLayer, int duration) {
        PropertyValuesHolder holder = PropertyValuesHolder.ofInt("alpha", 255, 0);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(topLayer, holder);
        animator.setTarget(topLayer);
        animator.setDuration(duration);
        animator.start();
    }

    private void startAnimator(Animator animator) {
        GameConvoScreen.getInstance().showAnimationOverlay();
        if (animator != null && view != null) {
            // The hardware layer lasts for the move; onAnimationEnd sets it back to
            // LAYER_TYPE_NONE.
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            animator.setDuration(duration);
            animator.addListener(this);
            // Outward slides wait 100 ms before moving; inward slides start at once.
            if (reversed)
                animator.setStartDelay(100);
            animator.start();
        }
    }

    private void slideInHorizontal(AnimationDirection direction) {
        this.reversed = false;
        animator = null;
        switch (direction) {
            case LEFT:
                // LEFT starts one screen width to the left (for example -1080 on a 1080 px wide
                // screen) and ends at 0, while RIGHT starts at +width. UP or DOWN hit the default
                // case, leave animator null, and startAnimator then starts nothing.
                animator = ObjectAnimator.ofFloat(view, "translationX", -screenSize[0], 0);
                break;
            case RIGHT:
                animator = ObjectAnimator.ofFloat(view, "translationX", screenSize[0], 0);
                break;
            default:
                break;
        }
        startAnimator(animator);
    }

    private void slideOutHorizontal(AnimationDirection direction) {
        this.reversed = true;
        animator = null;
        switch (direction) {
            case LEFT:
                // A slide out runs from 0 to off-screen: LEFT ends at -width and RIGHT at +width.
                animator = ObjectAnimator.ofFloat(view, "translationX", 0, -screenSize[0]);
                break;
            case RIGHT:
                animator = ObjectAnimator.ofFloat(view, "translationX", 0, screenSize[0]);
                break;
            default:
                break;
        }
        startAnimator(animator);

    }

    private void slideInVertical(AnimationDirection direction) {
        this.reversed = false;
        animator = null;
        switch (direction) {
            case UP:
                // The vertical slides use the height, screenSize[1]: UP starts above the screen
                // and DOWN below it, while LEFT or RIGHT leave no animator.
                animator = ObjectAnimator.ofFloat(view, "translationY", -screenSize[1], 0);
                break;
            case DOWN:
                animator = ObjectAnimator.ofFloat(view, "translationY", screenSize[1], 0);
                break;
            default:
                break;
        }
        startAnimator(animator);

    }

    private void slideOutVertical(AnimationDirection direction) {
        this.reversed = true;
        animator = null;
        switch (direction) {
            case UP:
                animator = ObjectAnimator.ofFloat(view, "translationY", 0, -screenSize[1]);
                break;
            case DOWN:
                animator = ObjectAnimator.ofFloat(view, "translationY", 0, screenSize[1]);
                break;
            default:
                break;
        }
        startAnimator(animator);

    }

    public void pause() {
        if (animator != null)
            animator.pause();
    }

    /**
     * Shows the overlay again before resuming, just as startAnimator does before a start.
     */
    public void resume() {
        if (animator != null) {
            GameConvoScreen.getInstance().showAnimationOverlay();
            animator.resume();
        }

    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setListener(AnimationListener listener) {
        this.listener = listener;
    }

    public void setParental(boolean parental) {
        isParental = parental;
    }

    public void slideIn(AnimationDirection direction, AnimationAxis axis) {
        switch (axis) {
            case HORIZONTAL:
                slideInHorizontal(direction);
                break;
            case VERTICAL:
                slideInVertical(direction);
                break;
        }
    }

    public void slideOut(AnimationDirection direction, AnimationAxis axis) {
        switch (axis) {
            case HORIZONTAL:
                slideOutHorizontal(direction);
                break;
            case VERTICAL:
                slideOutVertical(direction);
                break;
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        logger.debug(TAG, "animaition cancel");
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The layer reset and the listener call need a non-null view, but the pending flag is
        // cleared either way.
        if (animation != null && view != null) {
            logger.debug(TAG, "animaition end");
            view.setLayerType(View.LAYER_TYPE_NONE, null);
            // reversed belongs to the last slide that was started; true means the view finished
            // off-screen.
            if (listener != null)
                listener.onAnimationComplete(reversed);
        }
        GameConvoScreen.getInstance().clearPendingFlag();

    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        logger.debug(TAG, "animaition repeat");
    }

    @Override
    public void onAnimationStart(Animator animation) {
        logger.debug(TAG, "animation start");
        if (listener != null)
            listener.onAnimationStart(reversed);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onOwnerDestroyed() {
        // Pauses rather than cancels, so the animator stays in the field and onAnimationEnd is not
        // called.
        this.pause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onOwnerPaused() {
        logger.debug("LC AWARE", "owner paused");
        if (animator != null)
            animator.pause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onOwnerResume() {
        logger.debug("LC AWARE", "owner resumed");
        logger.debug("LC AWARE", "isParental " + isParental + " -- " + ownerId);
        // Only resume while the owning screen is in front and not in parental mode
        if (NavigationWrapper.getInstance().getCurrentScreenTag().equals(ownerId) && !isParental) {
            if (animator != null)
                animator.resume();
        }
    }
}
