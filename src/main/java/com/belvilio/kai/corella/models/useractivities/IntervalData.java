/*
 * Exposes the interval strings as the stored List itself, so callers see, and can change, the same
 * list instance.
 */
package com.belvilio.kai.corella.models.useractivities;

import java.util.List;

/**
 * The time intervals that hold activities, each "start/end" in ISO form.
 */
public class IntervalData {
    private List<String> intervals;

    public List<String> getIntervals() {
        return intervals;
    }
}
