/*
 * Tests SettingsViewModel.loadProfiles against BackendRule's server. The answer comes back on
 * getResponses() as a ViewModelBaseResponse. A signed-in load gives the profile list in the
 * response field. A load with no token gives PAGE_FORBIDDEN in errorResponse.
 */
package app.viewmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.android.framework.http.ErrorCodes;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import backend.BackendRule;

/** The profile list the profile switcher loads, through the view model's request pipeline and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsViewModelTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /** Runs the main looper until the request's answer is on the response stream. */
    private static ViewModelBaseResponse answer(SettingsViewModel model) throws InterruptedException {
        // Polls for at most 500 rounds of 10 ms each, which is about five seconds, idling the main
        // looper each round so posted results get delivered. If nothing arrives, the method
        // returns null and the caller's field access then fails.
        for (int i = 0; i < 500 && model.getResponses().getValue() == null; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return model.getResponses().getValue();
    }

    @Test
    public void signedInLoadGivesTheProfiles() throws Exception {
        backend.signIn();
        SettingsViewModel model = new SettingsViewModel(RuntimeEnvironment.getApplication());

        model.loadProfiles();
        ViewModelBaseResponse response = answer(model);

        assertNull(response.errorResponse);
        assertEquals("Ann's child", ((AllProfileResponse) response.response).getProfiles()[0].getName());
    }

    @Test
    public void loadWithoutSessionGivesPageForbidden() throws Exception {
        // Clearing the token means the request goes out with no session, which the server answers
        // as forbidden.
        NAuth.getInstance().clearToken();
        SettingsViewModel model = new SettingsViewModel(RuntimeEnvironment.getApplication());

        model.loadProfiles();
        ViewModelBaseResponse response = answer(model);

        assertNull(response.response);
        assertEquals(ErrorCodes.PAGE_FORBIDDEN, response.errorResponse.errorCode);
    }
}
