package app.api;

import static org.junit.Assert.assertEquals;

import com.belvilio.android.framework.NAuth.AuthToken;
import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.android.framework.http.SynchronousHttpRequest;
import com.belvilio.kai.corella.models.timer.TimerInfo;
import com.belvilio.kai.corella.responses.timer.TimerStatusResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.AppPreferences;
import backend.BackendRule;

/** The screen-time tracker against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TimerRequestsTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final TimeTrackerApi api = new TimeTrackerApi();

    @Before
    public void setUp() throws Exception {
        NAuth.getInstance().init(RuntimeEnvironment.getApplication());
        AppPreferences.getInstance().init(RuntimeEnvironment.getApplication());
        AuthToken token = new AuthToken();
        token.value = backend.server().addAccount("Ann", "ann@example.org", "secret1");
        NAuth.getInstance().setToken(token);
    }

    /** Time counts only while the clock runs: 120 s of a 600 s limit used leaves 480 s, also after the stop. */
    @Test
    public void clockTimeIsTakenFromTheLimit() {
        api.startTrackerWithoutProfile(600L).execute();
        SynchronousHttpRequest<TimerStatusResponse> clock = api.startClock();
        clock.execute();
        backend.server().advance(120);
        api.stopClock(clock.getResponse().getResponse().getTimerInfo().getId()).execute();
        backend.server().advance(300);

        SynchronousHttpRequest<TimerStatusResponse> status = api.getCurrentStatus();
        status.execute();

        TimerInfo info = status.getResponse().getResponse().getTimerInfo();
        assertEquals(Long.valueOf(480), info.getRemainingDuration());
        assertEquals(Long.valueOf(600), info.getTotalDuration());
    }
}
