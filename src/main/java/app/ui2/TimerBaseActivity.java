/*
 * Keeps a countdown progress bar in step with a timer whose status arrives through
 * DiscoveryViewModel's profile LiveData. Local broadcasts drive it: "action.timer.update" starts
 * or stops the clock from a tracker flag, and "action.profile.update" restarts the clock or
 * reloads profiles. startClock asks the view model for default profiles, timerStatusObserver turns
 * a returned timer that has an id into a ProgressCountDown ticking once a second, and stopClock or
 * reset cancel it and hide the bar. timerId, clockPaused and the tracker preference are shared by
 * these paths, and progressBar is never assigned in this class, so every use of it checks for
 * null.
 */
package app.ui2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.timer.TimerInfo;
import com.belvilio.kai.corella.responses.timer.TimerStatusResponse;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import java.util.ArrayList;
import java.util.List;

import app.ui.ToastHelper;
import app.viewmodels.DiscoveryViewModel;

public abstract class TimerBaseActivity extends BaseActivity {

    protected ProgressBar progressBar;

    private ProgressCountDown countDown;

    private LocalBroadcastManager broadcastManager;

    /**
     * A positive value is the id of the timer now counting down; any value at or below zero means
     * none, which makes startClock request default profiles and stops stopClock from reloading by
     * id.
     */
    private long timerId = -1;
    private boolean autoShowProgress = true;
    /**
     * Set by setClockActive; while true, trackerReceiver still updates the preference and
     * broadcasts, but neither starts nor stops the clock.
     */
    private boolean clockPaused;
    /**
     * Told of every tick and of every hide; null entries are skipped at each call site.
     */
    private List<ProgressListener> listeners = new ArrayList<>();

    private DiscoveryViewModel timerViewModel;

    /**
     * Handles three outcomes of a successful status: a timer with an id starts a countdown, a
     * tracked timer with zero remaining calls onTimeUp, and any other tracked timer clears the
     * tracker flag when both preferences are on.
     */
    private Observer<ViewModelBaseResponse> timerStatusObserver = new Observer<ViewModelBaseResponse>() {
        @Override
        public void onChanged(@Nullable ViewModelBaseResponse viewModelBaseResponse) {
            if (viewModelBaseResponse.response != null) {
                TimerStatusResponse timerStatusResponse = (TimerStatusResponse) viewModelBaseResponse.response;
                if (timerStatusResponse.getResponse().isSuccess()) {
                    TimerInfo timerInfo = timerStatusResponse.getResponse().getTimerInfo();
                    if (timerInfo != null) {
                        if (timerInfo.getId() != null) {
                            timerId = (long) timerInfo.getId();
                            // The earlier countdown is cancelled first so that only one ticks.
                            // Durations arrive in seconds: remaining 120 and total 600 give 120000
                            // ms of 600000, so the first tick shows 20.
                            if (countDown != null && countDown.isRunning()) {
                                countDown.cancel();
                            }
                            countDown = new ProgressCountDown(timerInfo.getRemainingDuration() * 1000, 1000,
                                    timerInfo.getTotalDuration() * 1000);
                            countDown.start();
                            // The tracker preference stays off while a timer with an id counts
                            // down.
                            diComponent.getPreferences().setTrackerOn(false);
                        } else if (timerInfo.getTrackerOn()) {
                            // Zero remaining means the time is up, so the tracker flag goes back
                            // on before the subclass is told.
                            if (timerInfo.getRemainingDuration() == 0) {
                                diComponent.getPreferences().setTrackerOn(true);
                                onTimeUp();
                            } else if (diComponent.getPreferences().isTimerOn()
                                    && diComponent.getPreferences().isTrackerOn()) {
                                // Clears the flag and broadcasts "action.times.up.status.updated"
                                // so other local receivers can refresh.
                                diComponent.getPreferences().setTrackerOn(false);
                                Intent indentStatusUpdated = new Intent("action.times.up.status.updated");
                                LocalBroadcastManager.getInstance(TimerBaseActivity.this)
                                        .sendBroadcast(indentStatusUpdated);
                            }
                        }
                    }
                }
            }
        }
    };

    private BroadcastReceiver trackerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra defaults to false, so an intent without it takes the stop path.
            final boolean isTrackerOn = intent.getBooleanExtra("X-TRACKER-ON", false);
            "broadcast received: tracker ".concat(String.valueOf(isTrackerOn));
            // The preference and the status broadcast are handled before the paused check, so they
            // happen even while the clock is paused.
            if (!isTrackerOn) {
                diComponent.getPreferences().setTrackerOn(false);
                Intent indentStatusUpdated = new Intent("action.times.up.status.updated");
                LocalBroadcastManager.getInstance(TimerBaseActivity.this).sendBroadcast(indentStatusUpdated);
            }
            if (clockPaused) {
                return;
            }
            if (isTrackerOn) {
                startClock();
            } else {
                stopClock();
            }
        }
    };

    /**
     * Posted with a delay by setClockActive(false); startClock removes it, so a quick resume wins
     * over a pending stop.
     */
    private Runnable stopClockRunnable = new Runnable() {
        @Override
        public void run() {
            stopClock();
        }
    };

    private BroadcastReceiver profileUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With an active timer, the id is dropped and the clock restarted, which requests
            // default profiles when the timer setting is on; without one, profiles are reloaded
            // only if the tracker preference is on.
            if (timerId > 0) {
                timerId = -1;
                setClockActive(true);
            } else if (diComponent.getPreferences().isTrackerOn()) {
                timerViewModel.loadProfiles();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        timerViewModel = ViewModelProviders.of(this).get(DiscoveryViewModel.class);
        // Bound to this activity's lifecycle, so status updates are delivered only while it is
        // started.
        timerViewModel.getProfileLiveData().observe(this, timerStatusObserver);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        // Leaving the screen stops the clock, which also reloads an active timer by id and hides
        // the bar.
        stopClock();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Receivers are registered in onStart and removed in onStop, so broadcasts reach them only
        // while the activity is started.
        broadcastManager.registerReceiver(trackerReceiver, new IntentFilter("action.timer.update"));
        broadcastManager.registerReceiver(profileUpdateReceiver, new IntentFilter("action.profile.update"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        broadcastManager.unregisterReceiver(trackerReceiver);
        broadcastManager.unregisterReceiver(profileUpdateReceiver);
    }

    protected abstract void onTimeUp();

    private String formatRemainingMinutes(final long remainingSeconds, Context ct) {
        // Seconds round up to whole minutes: 61 gives 2, 60 gives 1, and 0 gives just "0" with no
        // unit.
        final int count = (int) Math.ceil((double) remainingSeconds / 60.0);
        String remaining = String.valueOf(count);
        if (count > 0) {
            remaining = remaining.concat(" ").concat(ct.getResources().getQuantityString(R.plurals
                    .remaining_minutes, count));
        }
        return remaining;
    }

    private void startClock() {
        handler.removeCallbacks(stopClockRunnable);
        if (diComponent == null) {
            return;
        }
        boolean timerEnabled = diComponent.getPreferences().isTimerOn();
        // Defaults are requested only when the timer setting is on and no timer is active; the
        // answer comes back through timerStatusObserver.
        if (timerEnabled && timerId <= 0) {
            timerViewModel.loadDefaultProfiles();
        }
    }

    private void stopClock() {
        // The active id is used for one last reload before it is cleared.
        if (timerId > 0) {
            timerViewModel.loadProfileById(timerId);
        }
        timerId = -1;
        // The running flag turns true on the first tick, so the countdown is cancelled only once
        // it has ticked.
        if (countDown != null && countDown.running) {
            countDown.cancel();
            countDown = null;
        }
        // Listeners hear onHidden only on a change from visible to gone, not on repeated stops.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
            for (ProgressListener listener : listeners) {
                if (listener != null) {
                    listener.onHidden();
                }
            }
        }
    }

    /**
     * Same teardown as stopClock but without the reload request by id.
     */
    protected void reset() {
        timerId = -1;
        if (countDown != null && countDown.running) {
            countDown.cancel();
            countDown = null;
        }
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
            for (ProgressListener listener : listeners) {
                if (listener != null) {
                    listener.onHidden();
                }
            }
        }
    }

    /**
     * Returns 0 when the bar is missing or hidden, otherwise the percentage last set by onTick.
     */
    public int getProgress() {
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            return progressBar.getProgress();
        }
        return 0;
    }

    /**
     * Always returns true. Activating clears the pause and starts at once; deactivating pauses and
     * stops only after 200 ms.
     */
    public boolean setClockActive(boolean activate) {
        if (activate) {
            clockPaused = false;
            startClock();
        } else {
            clockPaused = true;
            // stop after a short delay; startClock() cancels a pending stop
            handler.removeCallbacks(stopClockRunnable);
            handler.postDelayed(stopClockRunnable, 200);
        }
        return true;
    }

    public void addListener(ProgressListener listener) {
        listeners.add(listener);
    }

    public void updateRemainingText() {
        // countDown must be set here; remaining milliseconds become seconds, so 150000 ms shows
        // "3" minutes.
        ToastHelper.showShortToast(this, formatRemainingMinutes(countDown.getRemaining() / 1000, this));
    }

    public void removeListener(ProgressListener listener) {
        listeners.remove(listener);
    }

    /**
     * Counts down the remaining duration and reports the part still left as a percentage of the
     * total duration.
     */
    private class ProgressCountDown extends CountDownTimer {

        private long remaining;
        private final long totalDuration;
        /**
         * True from the first tick until onFinish; false before the first tick.
         */
        private boolean running;

        ProgressCountDown(long millisInFuture, long countDownInterval, long totalDuration) {
            super(millisInFuture, countDownInterval);
            this.totalDuration = totalDuration;
        }

        public long getRemaining() {
            return remaining;
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        public void onFinish() {
            running = false;
            remaining = 0;
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                for (ProgressListener listener : listeners) {
                    if (listener != null) {
                        listener.onHidden();
                    }
                }
            }
            // Pauses and schedules stopClock, which reloads the finished timer by id; clockPaused
            // stays true, so tracker broadcasts are ignored until setClockActive(true).
            setClockActive(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            running = true;
            remaining = millisUntilFinished;
            // Percentage still left, computed in long before the cast: 150000 * 100 / 600000 gives
            // 25. totalDuration is the divisor, so it must be non-zero.
            final int progress = (int) (millisUntilFinished * 100 / totalDuration);
            if (progressBar != null) {
                progressBar.setProgress(progress);
                for (ProgressListener listener : listeners) {
                    if (listener != null) {
                        listener.onProgressUpdate(progress);
                    }
                }
            }
            // The bar appears on the first tick that finds it hidden, and the remaining-minutes
            // toast shows each time it appears.
            if (progressBar != null && progressBar.getVisibility() != View.VISIBLE && autoShowProgress) {
                progressBar.setVisibility(View.VISIBLE);
                updateRemainingText();
            }
        }
    }

    /**
     * Receives the remaining percentage, 0 to 100, on each tick, and onHidden when the bar is
     * hidden.
     */
    public interface ProgressListener {
        void onProgressUpdate(int progress);

        void onHidden();
    }
}
