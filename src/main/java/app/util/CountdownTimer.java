/*
 * Counts down on a java.util.Timer thread and delivers onTick and onFinish through a Handler bound
 * to the thread that constructed it, which therefore needs a Looper. start may be called once;
 * after cancel or finish the Timer cannot be scheduled again.
 */
package app.util;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public abstract class CountdownTimer {

    private final long totalTime;
    private final long tickInterval;
    private Timer timer;
    private Handler handler;
    private long remaining;

    public CountdownTimer(long millisInFuture, long countDownInterval) {
        totalTime = millisInFuture;
        remaining = millisInFuture;
        tickInterval = countDownInterval;
        timer = new Timer();
        handler = new Handler();
    }

    public abstract void onFinish();

    public abstract void onTick(long millis);

    private void tick() {
        // Subtracts one interval per run, so 2500 ms at 1000 ms steps reports 1500, 500, then -500
        // before finishing; onFinish is posted after the last onTick.
        remaining -= tickInterval;

        handler.post(new Runnable() {
            @Override
            public void run() {
                onTick(remaining);
            }
        });
        if (remaining <= 0) {
            timer.cancel();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onFinish();
                }
            });
        }
    }

    public void cancel() {
        timer.cancel();
    }

    public void start() {
        timer.scheduleAtFixedRate(new TickTask(), tickInterval, tickInterval);
    }


    private class TickTask extends TimerTask {

        @Override
        public void run() {
            tick();
        }
    }
}
