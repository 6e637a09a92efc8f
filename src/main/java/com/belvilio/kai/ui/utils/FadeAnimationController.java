/*
 * Fades a view in and then out as one cycle. startFade makes the view visible and animates its
 * alpha to 1 over 2000 ms. When the fade-in ends, hideRunnable is posted on the shared Handler for
 * 500 ms later, and it starts a 2000 ms fade-out that ends by setting the view GONE. The two
 * animator fields also mark a cycle in progress: each is nulled when its own animation ends, and
 * cancelAnimations clears both.
 */
package com.belvilio.kai.ui.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;

public class FadeAnimationController {
    private ObjectAnimator fadeIn;
    private ObjectAnimator fadeOut;
    private View view;
    private Handler handler;
    private HideCondition condition;
    /**
     * Checking fadeOut means a post still queued after cancelAnimations runs does nothing, because
     * that method nulls the field.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if(fadeOut != null)
                fadeOut.start();
        }
    };

    public FadeAnimationController(View view, Handler handler,HideCondition condition) {
        this.view = view;
        this.handler = handler;
        this.condition = condition;
    }

    /**
     * Animator.cancel also fires the onAnimationEnd listeners below, so cancelling a running
     * fade-out here still sets the view GONE.
     */
    public void cancelAnimations() {
        if(fadeIn != null && fadeIn.isRunning())
            fadeIn.cancel();

        if(fadeOut != null && fadeOut.isRunning())
            fadeOut.cancel();
        fadeOut = null;
        fadeIn = null;
    }

    public void startFade() {
        // A non-null animator means a cycle is still running, so a second call is ignored. When
        // the condition path below skips the fade-out, fadeOut stays set, and no new cycle starts
        // until cancelAnimations runs.
        if (fadeIn != null || fadeOut != null || this.view == null)
            return;
        // Only end values are given, so each fade starts from the view's current alpha.
        fadeIn = ObjectAnimator.ofFloat(this.view, "alpha", 1f).setDuration(2000);
        fadeOut = ObjectAnimator.ofFloat(this.view, "alpha", 0f).setDuration(2000);
        fadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                fadeOut = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                handler.postDelayed(hideRunnable,500);
                    // When a condition is given and reports false, the queued fade-out is
                    // withdrawn and the view is made transparent and GONE at once.
                    if(condition != null && !condition.shouldHide()) {
                        handler.removeCallbacks(hideRunnable);
                        view.setAlpha(0f);
                        view.setVisibility(View.GONE);
                    }
                fadeIn = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        this.view.setVisibility(View.VISIBLE);
        fadeIn.start();
    }

    public interface HideCondition {
        boolean shouldHide();
    }

}
