/*
 * Builds POST requests with JSON bodies for the timer endpoints, which read status, start and stop
 * a tracker, and start and stop a clock; each request is returned unexecuted to the caller.
 * getCurrentStatusForProfile, startTracker and stopTrackerForProfile add headers from
 * HeaderInterceptor.buildProfileHeaders for the given child profile, while the other methods pass
 * no extra headers. Only the two tracker-start methods send a non-empty body, carrying the time
 * limit and the device time zone. stopClock is the only method that changes its URL, filling the
 * clock id into the path.
 */
package app.api;

import app.network.HeaderInterceptor;

import com.belvilio.android.framework.http.PostType;
import com.belvilio.android.framework.http.RequestMethod;
import com.belvilio.android.framework.http.SynchronousHttpRequest;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.responses.timer.TimerStatusResponse;

import java.util.HashMap;
import java.util.TimeZone;

public class TimeTrackerApi {

    /**
     * Fixed endpoint strings; stopClockUrl carries an {id} placeholder that stopClock fills in on
     * each call.
     */
    private String startTrackerUrl = "https://app.childtimer.example/app-pub/api/restricted/time-tracker/startTracker";
    private String startClockUrl = "https://app.childtimer.example/app-pub/api/restricted/time-tracker/startClock";
    private String stopTrackerUrl = "https://app.childtimer.example/app-pub/api/restricted/time-tracker/stopTracker";
    private String stopClockUrl = "https://app.childtimer.example/app-pub/api/restricted/time-tracker/stopClock/{id}";
    private String currentStatusUrl = "https://app.childtimer.example/app-pub/api/restricted/time-tracker/currentStatus";

    public SynchronousHttpRequest<TimerStatusResponse> getCurrentStatus() {
        HashMap<String, Object> params = new HashMap<>();

        // Same URL and empty body as getCurrentStatusForProfile, but without the extra profile
        // headers.
        SynchronousHttpRequest<TimerStatusResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, currentStatusUrl, TimerStatusResponse.class, params);
        request.setPostType(PostType.JSON);

        return request;
    }

    public SynchronousHttpRequest<TimerStatusResponse> getCurrentStatusForProfile(Profile child) {
        HashMap<String, String> headers = HeaderInterceptor.buildProfileHeaders(child);
        HashMap<String, Object> params = new HashMap<>();

        SynchronousHttpRequest<TimerStatusResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, currentStatusUrl, TimerStatusResponse.class, params, headers);
        request.setPostType(PostType.JSON);

        return request;
    }


    public SynchronousHttpRequest<TimerStatusResponse> startClock() {
        HashMap<String, Object> params = new HashMap<>();

        SynchronousHttpRequest<TimerStatusResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, startClockUrl, TimerStatusResponse.class, params);
        request.setPostType(PostType.JSON);

        return request;
    }

    /**
     * timeLimit is sent as given, next to the device zone ID from TimeZone.getDefault (for example
     * Europe/Paris). The zone is read on every call, so a zone change is picked up by the next
     * request.
     */
    public SynchronousHttpRequest<TimerStatusResponse> startTracker(long startTimeLimit, Profile child) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("timeLimit", startTimeLimit);
        params.put("timezone", TimeZone.getDefault().getID());
        HashMap<String, String> headers = HeaderInterceptor.buildProfileHeaders(child);

        SynchronousHttpRequest<TimerStatusResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, startTrackerUrl, TimerStatusResponse.class, params, headers);
        request.setPostType(PostType.JSON);

        return request;
    }

    /**
     * Same body as startTracker but with no profile headers; the boxed Long lets a null limit be
     * put into the map.
     */
    public SynchronousHttpRequest<TimerStatusResponse> startTrackerWithoutProfile(Long startTimeLimit) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("timeLimit", startTimeLimit);
        params.put("timezone", TimeZone.getDefault().getID());


        SynchronousHttpRequest<TimerStatusResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, startTrackerUrl, TimerStatusResponse.class, params);
        request.setPostType(PostType.JSON);

        return request;
    }

    public SynchronousHttpRequest<TimerStatusResponse> stopClock(Long clockId) {
        // String.replace swaps the literal {id} text, not a regex, so clockId 42 gives
        // .../stopClock/42. A null id becomes the text null through string concatenation.
        String updatedStopClockUrl = stopClockUrl.replace("{id}", clockId + "");

        HashMap<String, Object> params = new HashMap<>();

        SynchronousHttpRequest<TimerStatusResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, updatedStopClockUrl, TimerStatusResponse.class, params);
        request.setPostType(PostType.JSON);

        return request;
    }

    public SynchronousHttpRequest<TimerStatusResponse> stopTracker() {
        HashMap<String, Object> params = new HashMap<>();

        SynchronousHttpRequest<TimerStatusResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, stopTrackerUrl, TimerStatusResponse.class, params);
        request.setPostType(PostType.JSON);

        return request;
    }

    /**
     * Like stopTracker, but with headers built from the child profile.
     */
    public SynchronousHttpRequest<TimerStatusResponse> stopTrackerForProfile(Profile child) {
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, String> headers = HeaderInterceptor.buildProfileHeaders(child);

        SynchronousHttpRequest<TimerStatusResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, stopTrackerUrl, TimerStatusResponse.class, params, headers);
        request.setPostType(PostType.JSON);

        return request;
    }

}
