/*
 * Pairs a success flag with a TimerInfo. Both have setters, and success stays false until
 * setSuccess is called.
 */
package com.belvilio.kai.corella.models.timer;

/**
 * The timer state of a profile; timerInfo is null while no tracker runs.
 */
public class TimerStatus {
    private boolean success;
    private TimerInfo timerInfo;

    public TimerInfo getTimerInfo() {
        return timerInfo;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTimerInfo(TimerInfo timerInfo) {
        this.timerInfo = timerInfo;
    }
}
