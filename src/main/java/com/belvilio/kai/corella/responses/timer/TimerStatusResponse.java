/*
 * Wraps a TimerStatus under the field name response. Callers unwrap it with getResponse, which
 * returns null if the field is unset.
 */
package com.belvilio.kai.corella.responses.timer;

import com.belvilio.kai.corella.models.timer.TimerStatus;

/**
 * The timer state of the profile a request was made for.
 */
public class TimerStatusResponse {
    private TimerStatus response;

    public TimerStatus getResponse() {
        return response;
    }
}
