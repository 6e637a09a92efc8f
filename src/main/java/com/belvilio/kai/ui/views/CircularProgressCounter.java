/*
 * Counts down a duration both as a progress ring and as whole seconds. start animates the bar's
 * "progress" property from 0 to 100 while an inner CountdownTimer rewrites the text every 1000 ms.
 * pause stores the animator's play time and stops both, and resume uses that time to restart
 * through startCountdown. When the timer finishes it shows finishText, calls the listener and then
 * cancelAll, which nulls the animator so a later resume does nothing.
 */
package com.belvilio.kai.ui.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvilio.kai.R;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

public class CircularProgressCounter extends FrameLayout {
    private TextView counterText;
    private float fontSize;
    private float circleWidth;
    private CircularProgressBar progressBar;
    private ObjectAnimator animator;
    private CountdownTimer  timer;
    private long pausedTime;
    private long totalDuration;
    private OnFinishListener finishListener;
    private String finishText;

    public CircularProgressCounter(Context context, AttributeSet attrs){
        super(context, attrs);
        // Indexes 0 and 1 are the styleable's first two attributes, read as pixel font size and
        // circle width with dimen resources as defaults; a field not yet read when an exception
        // occurs stays 0.
        TypedArray  typedAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircularProgressCounterAttr,  0, 0);
        try {
            fontSize = typedAttrs.getDimensionPixelSize(0, context.getResources().
                    getDimensionPixelSize(R.dimen.default_text_size));
            circleWidth = typedAttrs.getDimension(1, context.getResources().
                    getDimension(R.dimen.default_progressbar_width));
        } catch (Exception e) {
            e.printStackTrace();
        }

        initViews();
    }

    private void initViews() {
        // Inflated with attachToRoot false and then added explicitly, so the layout becomes a
        // single child of this view.
        View parentView = LayoutInflater.from(getContext()).inflate(R.layout.circular_progress_timer, this,  false);
        progressBar = parentView.findViewById(R.id.circularProgressBar);
        counterText = parentView.findViewById(R.id.progress_text);
        progressBar.setProgressBarWidth(circleWidth);
        progressBar.setBackgroundProgressBarWidth(circleWidth);
        counterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        addView(parentView);
    }

    private void startCountdown(long countDuration, long totalDuration, String finishText, OnFinishListener listener) {
        cancelAll();
        // The start point is the share already elapsed, computed in long arithmetic and truncated
        // before becoming a float. Total 10000 and count 4000 give 60, so the ring runs from 60 to
        // 100 over 4000 ms. totalDuration must be non-zero.
        float progress = (totalDuration - countDuration)*100/totalDuration;
        animator = ObjectAnimator.ofFloat(progressBar, "progress", progress, 100);
        animator.setDuration(countDuration);
        animator.start();
        timer = new CountdownTimer(countDuration, 1000, finishText, listener);
        timer.start();
    }

    public void cancelAll() {
        if(animator != null) {
            animator.cancel();
            animator = null;
        }
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void pause() {
        if(animator != null) {
            // The animator is cancelled but kept because resume reads its duration; the timer is
            // dropped and rebuilt on resume.
            pausedTime = animator.getCurrentPlayTime();
            animator.cancel();
        }
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void resume() {
        if(animator != null) {
            new StringBuilder().append("").append(pausedTime);
            // A 10000 ms animator paused at 3000 ms leaves 7000 ms, which startCountdown turns
            // into a ring starting at 30.
            long duration = Math.abs(animator.getDuration() - pausedTime);
            animator.cancel();
            startCountdown(duration, totalDuration, finishText, finishListener);
        }
    }

    public void start(long duration, String finishText, OnFinishListener listener) {
        this.finishText = finishText;
        this.finishListener = listener;
        this.totalDuration = duration;
        cancelAll();

        animator = ObjectAnimator.ofFloat(progressBar, "progress", 0, 100);
        // The system multiplies animator durations by this scale, so dividing by it keeps the ring
        // in step with the timer: at scale 2.0, a 10000 ms count sets 5000 ms, which plays over
        // 10000 ms. At scale 0 animations are off, so the raw duration is used.
        float scaleDuration = Settings.Global.getFloat(getContext().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f);
        if(scaleDuration > 0)
            animator.setDuration((long) (duration/scaleDuration));
        else
            animator.setDuration(duration);
        animator.start();
        timer = new CountdownTimer(duration, 1000, finishText, listener);
        timer.start();
    }

    public void setCircleWidth(float width) {
        this.circleWidth = width;
        progressBar.setProgressBarWidth(circleWidth);
        progressBar.setBackgroundProgressBarWidth(circleWidth);
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        // The one-argument setTextSize reads the value in sp, whereas initViews applies fontSize
        // in pixels.
        counterText.setTextSize(fontSize);
    }

    public void setProgressColor(int color) {
        progressBar.setColor(color);
    }

    public interface OnFinishListener{
        public void onFinish();
    }

    /**
     * Non-static so the callbacks can write counterText and call cancelAll on the enclosing view.
     */
    private class CountdownTimer extends app.util.CountdownTimer {

        private final long totalMillis;
        private final OnFinishListener finishListener;
        private final String finishText;

        public CountdownTimer(long totalMillis, long intervalMillis, String finishText, OnFinishListener listener) {
            super(totalMillis, intervalMillis);
            this.totalMillis = totalMillis;
            this.finishText = finishText;
            this.finishListener = listener;
            // Shows the starting whole seconds at once, so 10000 ms displays 10 before the first
            // tick.
            counterText.setText(String.valueOf(totalMillis / 1000));
        }

        @Override
        public void onFinish() {
            if(!TextUtils.isEmpty(finishText))
                counterText.setText(finishText);
            if(finishListener != null)
                finishListener.onFinish();
            // Runs after the listener, so a listener that calls start again has its new animator
            // and timer cancelled here.
            cancelAll();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Division truncates, so 9400 ms left shows 9.
            counterText.setText(String.valueOf(millisUntilFinished / 1000));
        }
    }

}
