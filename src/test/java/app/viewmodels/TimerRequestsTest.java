/*
 * Tests ProfileListViewModel's time-tracker calls against BackendRule's server. setUp signs in and
 * fetches the account's first child with a direct synchronous request. Each step makes one
 * view-model call and then waits with next() for a new answer on getProfileLiveData(). Meanwhile
 * backend.server().advance moves the server's clock forward by the given number of seconds between
 * calls.
 */
package app.viewmodels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.belvilio.android.framework.http.SynchronousHttpRequest;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.models.timer.TimerInfo;
import com.belvilio.kai.corella.models.timer.TimerStatus;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;
import com.belvilio.kai.corella.responses.timer.TimerStatusResponse;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.KaiRequestFactory;
import backend.BackendRule;

/** The screen-time tracker, through the view model the timer screens use, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TimerRequestsTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private ProfileListViewModel timer;
    private Profile child;

    @Before
    public void setUp() throws Exception {
        backend.signIn();
        SynchronousHttpRequest<AllProfileResponse> profiles = new KaiRequestFactory().listProfiles();
        profiles.execute();
        // This is the first profile the backend lists; every timer call in the test is made for
        // it.
        child = profiles.getResponse().getProfiles()[0];
        timer = new ProfileListViewModel(RuntimeEnvironment.getApplication());
    }

    /** Time counts only while the clock runs: 120 s of a 600 s limit used leaves 480 s, also after the stop. */
    @Test
    public void clockTimeIsTakenFromTheLimit() throws Exception {
        // The first call starts the tracker with a 600 s limit. Its answer is only awaited, so
        // that the next call sees the tracker already created.
        timer.loadProfileByIdAndProfile(600, child);
        next();
        timer.loadDefaultProfiles();
        TimerInfo clock = next().getTimerInfo();
        // 120 s pass on the server's clock between the call that read the clock and the call that
        // stops it.
        backend.server().advance(120);
        timer.loadProfileById(clock.getId());
        next();
        // These 300 s pass after the stop. The asserted 480 = 600 − 120 shows they are not taken
        // off the limit.
        backend.server().advance(300);

        timer.loadProfilesFor(child);
        TimerInfo info = next().getTimerInfo();

        assertEquals(Long.valueOf(480), info.getRemainingDuration());
        assertEquals(Long.valueOf(600), info.getTotalDuration());
    }

    /** Waits for the view model's next answer on the main looper. */
    private TimerStatus next() throws InterruptedException {
        // The value is captured before polling because next() detects a new answer by reference:
        // it waits until getValue() is a different object, not a different value.
        LiveData<ViewModelBaseResponse> data = timer.getProfileLiveData();
        ViewModelBaseResponse before = data.getValue();
        // Waits at most 500 rounds of 10 ms each, idling the main looper so the answer is
        // delivered. On timeout, the old value is cast and returned instead.
        for (int i = 0; i < 500 && data.getValue() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((TimerStatusResponse) data.getValue().response).getResponse();
    }
}
