/*
 * Maps time tracker statuses from the server onto the game clock shown by GameConvoScreen, through
 * one shared instance. processClockResponse runs the request, swaps a failed or incomplete answer
 * for an empty status, stores the clock id and passes the values to applyTimerStatus, which picks
 * a clock action from remaining time, tracker state and the timerEnded and paused flags.
 * pauseClock and resumeClock hold the one-permit requestSemaphore across their own refresh or
 * fetch and set syncing meanwhile, so applyTimerStatus leaves the release to them. setContext must
 * run before the timer service methods, which hand that context to the work queue.
 */
package app.clock;

import android.content.Context;

import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.android.framework.http.SynchronousHttpRequest;
import com.belvilio.kai.corella.models.timer.TimerInfo;
import com.belvilio.kai.corella.models.timer.TimerStatus;
import com.belvilio.kai.corella.responses.timer.TimerStatusResponse;
import com.belvilio.kai.game.GameConvoScreen;
import com.belvilio.kai.timer.KaiTimerWorkQueue;

import java.util.concurrent.Semaphore;

import app.api.TimeTrackerApi;
import app.events.TimestampHolder;

public class ClockController {

    /**
     * Static one-permit lock around a status request: acquireLock waits for it, and outside a
     * pause/resume sync applyTimerStatus releases it once the response is applied.
     */
    private static Semaphore requestSemaphore = new Semaphore(1);
    private static Semaphore pauseSemaphore = new Semaphore(1);
    /**
     * releasePauseLock releases a pauseSemaphore permit only while this count is above zero,
     * decrementing it each time.
     */
    private static int pendingPauseReleases = 0;
    private static ClockController instance = null;

    /**
     * Used when the request fails or lacks timer info: success false makes applyTimerStatus only
     * release locks, and id 0 clears clockId so refreshClockStatus sends nothing until a positive
     * id arrives.
     */
    private TimerStatus buildEmptyTimerStatus() {
        TimerStatus status = new TimerStatus();
        status.setSuccess(false);
        TimerInfo info = new TimerInfo();
        info.setId(0L);
        info.setRemainingDuration(0L);
        info.setTotalDuration(0L);
        info.setTrackerOn(false);

        status.setTimerInfo(info);

        return status;
    }

    public static ClockController getInstance() {
        if (instance == null) {
            instance = new ClockController();
        }

        return instance;
    }

    /**
     * Set when the server reports zero time left with the tracker on, and cleared on a restart or
     * when the tracker is off, so the zero-time branch runs once per expiry.
     */
    private boolean timerEnded = false;

    private boolean paused = false;
    /**
     * Nesting depth of pauses: two pauseClock calls then one resumeClock leave it at 1, so paused
     * stays set until the second resume.
     */
    private int pauseCount = 0;

    private Context context;
    private boolean syncing = false;
    private volatile boolean trackerOn;
    private volatile Long clockId = 0L;

    private ClockController() {

    }

    public void stopTimerService() {
        KaiTimerWorkQueue.enqueueStopClock(context);
    }

    public void acquireLock() {
        try {
            ClockController.requestSemaphore.acquire(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Worked cases: with 5000 left and timerEnded set, the clock restarts and syncs whatever the
     * tracker or pause state; with the tracker on, 5000 left, not ended and not paused, it syncs,
     * or stops the progress if id is null or not positive; tracker on with 0 left starts the
     * time-up check and marks the timer ended; tracker off stops the clock. Tracker on with time
     * left while paused only updates trackerOn.
     */
    public void applyTimerStatus(boolean success, Long id, long remainingMillis, long totalMillis, boolean trackerOn) {
        try {
            // The finally block still runs after this return, releasing the request lock unless
            // syncing.
            if (!success) {
                releasePauseLock();
                return;
            }

            BusProvider.getInstance().postToUIThread(new TimestampHolder(remainingMillis));

            this.trackerOn = trackerOn;

            if (remainingMillis > 0 && timerEnded) {
                restartGameClock();
                syncGameClock(remainingMillis, totalMillis);
                timerEnded = false;
            } else if (trackerOn && remainingMillis > 0 && !timerEnded && !paused) {
                if (id == null || id <= 0) {
                    GameConvoScreen.getInstance().stopTimerProgress();
                } else {
                    syncGameClock(remainingMillis, totalMillis);
                }
            } else if (trackerOn && remainingMillis == 0 && !timerEnded) {
                startGameClock();
                timerEnded = true;
            } else if (!trackerOn) {
                stopGameClock();
                timerEnded = false;
            }

        } finally {
            // During a pause/resume sync the calling method releases the request lock itself.
            if (!syncing) {
                releaseLock();
            }

            releasePauseLock();
        }
    }

    public void resumeGameClock() {
        GameConvoScreen.getInstance().showBringBackTimeUp();
    }

    public void pauseGameClock() {
        GameConvoScreen.getInstance().resetTimerProgress();
    }

    public void restartGameClock() {
        GameConvoScreen.getInstance().resetFromTimeUp();
    }

    public void startGameClock() {
        GameConvoScreen.getInstance().requestTimeUpCheck();
    }

    public void syncGameClock(long remainingMillis, long totalDuration) {
        GameConvoScreen.getInstance().startTimeUpCountdown(remainingMillis, totalDuration);
        GameConvoScreen.getInstance().updateClockProgressWithText(remainingMillis, totalDuration);
    }

    public void fetchClockStatus() {
        final SynchronousHttpRequest<TimerStatusResponse> req = new TimeTrackerApi().startClock();
        processClockResponse(req);
    }

    /**
     * With clockId null or not positive nothing is sent and applyTimerStatus never runs, so no
     * lock is released by this call.
     */
    public void refreshClockStatus() {
        if (clockId != null && clockId > 0L) {
            final SynchronousHttpRequest<TimerStatusResponse> req = new TimeTrackerApi().stopClock(clockId);
            processClockResponse(req);
        }
    }

    public void stopGameClock() {
        GameConvoScreen.getInstance().onTimeUpTimerElapsed();
    }

    /**
     * A missing remaining or total duration counts as 0, so remaining null with the tracker on
     * takes the zero-time branch. Any exception falls back to the empty status, so
     * applyTimerStatus is still called after a failed execute.
     */
    public void processClockResponse(SynchronousHttpRequest<TimerStatusResponse> req) {
        try {
            req.execute();
            if (req.isSuccessful() && req.getResponse().getResponse() != null && req.getResponse().getResponse().getTimerInfo() != null) {
                final TimerStatus status = req.getResponse().getResponse();
                setClockId(status.getTimerInfo().getId());
                long remaining = status.getTimerInfo().getRemainingDuration() == null ? 0L : status.getTimerInfo().getRemainingDuration();
                long total = status.getTimerInfo().getTotalDuration() != null ? status.getTimerInfo().getTotalDuration() : 0L;
                applyTimerStatus(status.isSuccess(), status.getTimerInfo().getId(), remaining, total, status.getTimerInfo().getTrackerOn());
            } else {
                final TimerStatus status = buildEmptyTimerStatus();
                setClockId(status.getTimerInfo().getId());
                applyTimerStatus(status.isSuccess(), status.getTimerInfo().getId(), status.getTimerInfo().getRemainingDuration(),
                        status.getTimerInfo().getTotalDuration(), status.getTimerInfo().getTrackerOn());
            }
        } catch (Exception e) {
            e.printStackTrace();
            final TimerStatus status = buildEmptyTimerStatus();
            setClockId(status.getTimerInfo().getId());
            applyTimerStatus(status.isSuccess(), status.getTimerInfo().getId(), status.getTimerInfo().getRemainingDuration(),
                    status.getTimerInfo().getTotalDuration(), status.getTimerInfo().getTrackerOn());
        }
    }

    public Long getClockId() {
        return clockId;
    }

    public void setContext(Context value) {
        this.context = value;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isTimerEnded() {
        return timerEnded;
    }

    public boolean isTrackerOn() {
        return trackerOn;
    }

    /**
     * Returns before locking when no auth token is available. If already paused only the count
     * grows; otherwise the status refresh runs with syncing set, then paused is set, and the
     * progress is reset unless the timer has ended. The lock is released in finally on every path
     * past acquireLock.
     */
    public void pauseClock() {
        if (!NAuth.getInstance().isTokenAvailable()) {
            return;
        }
        acquireLock();

        try {
            pauseCount++;

            new StringBuilder()
                    .append("pauseClock : pause calling count incremented to ").append(pauseCount).append(" ").append(paused);

            if (paused) {
                releasePauseLock();
                return;
            }

            syncing = true;
            refreshClockStatus();

            syncing = false;

            paused = true;

            if (timerEnded) {
                return;
            }

            releasePauseLock();
            pauseGameClock();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseLock();
        }
    }

    public void releasePauseLock() {
        try {
            if (pendingPauseReleases > 0) {
                pauseSemaphore.release();
                pendingPauseReleases--;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releaseLock() {
        requestSemaphore.release();
    }

    /**
     * A resume without an earlier pause takes the count to -1, which is reset to 0. While the
     * count stays positive the finally block skips the fetch. At zero, paused is cleared, the
     * time-up prompt shows again only if the timer had ended, and finally fetches a fresh status
     * with syncing set before releasing the lock.
     */
    public void resumeClock() {
        if (!NAuth.getInstance().isTokenAvailable()) {
            return;
        }

        acquireLock();
        try {
            pauseCount--;

            new StringBuilder().append("resumeClock: pause calling count decremented to::  ").append(pauseCount);

            if (pauseCount > 0) {
                releasePauseLock();
                return;
            }

            pauseCount = 0;
            paused = false;

            if (!timerEnded) {
                releasePauseLock();
                return;
            }

            resumeGameClock();
        } finally {
            if (!paused) {
                syncing = true;
                fetchClockStatus();
                syncing = false;
            }
            releaseLock();
        }
    }

    public void resumeIfPaused() {
        if (pauseCount > 0) {
            resumeClock();
            GameConvoScreen.getInstance().hideLoadingGlobal();
        }
    }

    public void setClockId(Long value) {
        new StringBuilder().append("setting clock id ").append(value);
        this.clockId = value;
    }

    public void setTrackerOn(boolean val) {
        this.trackerOn = val;
    }

    public void startTimerService() {
        KaiTimerWorkQueue.enqueueStatusRefresh(context);
    }
}
