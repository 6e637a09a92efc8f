/*
 * Counts down on the Android CountDownTimer, keeping the last tick's remaining time and using the
 * separately passed total as the denominator of the progress. running turns true only after the
 * first tick and false at the finish, where zero progress is shown before the stop goes out on a
 * new thread.
 */
package app.clock;

import android.os.CountDownTimer;

import app.log.Logger;
import com.belvilio.kai.game.GameConvoScreen;

/**
 * Countdown that pushes progress to GameConvoScreen on every tick and hands the stop to
 * ClockController once it reaches zero.
 */
public class LocalClockTimer extends CountDownTimer {

    Logger log = Logger.forClass(LocalClockTimer.class);
    private long totalDuration;
    private long remainingMillis = 0;
    private boolean running = false;

    /**
     * duration is where the countdown starts and total the full span: 30000 and 60000 report about
     * half progress on the first tick.
     */
    public LocalClockTimer(long duration, long total, long interval) {
        super(duration, interval);
        this.totalDuration = total;
    }

    public long getRemainingMillis() {
        return remainingMillis;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void onFinish() {
        running = false;
        GameConvoScreen.getInstance().updateClockProgress(0, totalDuration);

        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                log.debug("EVENTCALLBACK", "stopClock from kai local timer");
                ClockController.getInstance().stopTimerService();
            }
        });
        thr.start();
    }

    @Override
    public void onTick(long l) {
        remainingMillis = l;
        GameConvoScreen.getInstance().updateClockProgress(l, totalDuration);
        running = true;
    }
}
