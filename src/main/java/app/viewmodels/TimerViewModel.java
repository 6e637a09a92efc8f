/*
 * Tracks a timer through one LiveData: the start, stop and status requests use sendRequest, and
 * onResult publishes any TimerStatusResponse they return while ignoring other result types.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.kai.corella.responses.timer.TimerStatusResponse;

import app.api.TimeTrackerApi;

public class TimerViewModel extends RequestViewModel {

    private MutableLiveData<TimerStatusResponse> timerLiveData = new MutableLiveData<>();

    public TimerViewModel(@NonNull Application application) {
        super(application);
        // Setting null explicitly gives the LiveData a value, so observers are called with null on
        // start instead of waiting for the first reply.
        timerLiveData.setValue(null);
    }

    @Override
    public void onResult(Object result) {
        if (result instanceof TimerStatusResponse) {
            timerLiveData.setValue((TimerStatusResponse) result);
        }
    }

    public LiveData<TimerStatusResponse> getTimerStatus() {
        return timerLiveData;
    }

    public void startTimer(Long limit) {
        sendRequest(new TimeTrackerApi().startTrackerWithoutProfile(limit));
    }

    /**
     * Sends the current-status request, whose reply replaces the held value.
     */
    public void resetTimer() {
        sendRequest(new TimeTrackerApi().getCurrentStatus());
    }

    public void stopTimer() {
        sendRequest(new TimeTrackerApi().stopTracker());
    }

    @Override
    public void broadcastError(ErrorResponse errorResponse) {
        super.broadcastError(errorResponse);

        // Re-setting the current value makes LiveData dispatch it again, so observers refresh even
        // though the status did not change.
        timerLiveData.setValue(timerLiveData.getValue());
    }
}
