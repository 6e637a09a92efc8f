/*
 * Carries one timer's total and remaining durations along with a tracking flag. Both durations are
 * Long, so they may be null, and nothing here checks that remainingDuration stays at or below
 * totalDuration.
 */
package com.belvilio.kai.corella.models.timer;

public class TimerInfo {

    private Long id;
    private Long remainingDuration;
    private Long totalDuration;
    private boolean trackerOn;

    public Long getId() {
        return id;
    }

    public Long getRemainingDuration() {
        return remainingDuration;
    }

    public Long getTotalDuration() {
        return totalDuration;
    }

    /**
     * The boolean getter is named getTrackerOn, whereas Profile names its matching getter
     * isTrackerOn.
     */
    public boolean getTrackerOn() {
        return trackerOn;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setRemainingDuration(Long remainingDuration) {
        this.remainingDuration = remainingDuration;
    }

    public void setTotalDuration(Long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setTrackerOn(boolean trackerOn) {
        this.trackerOn = trackerOn;
    }
}
