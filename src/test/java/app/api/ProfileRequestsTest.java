/*
 * Checks child-profile creation and the age filter through KaiRequestFactory after setUp signs in.
 * The signed-in account already has one profile, so a new one makes two. The age test sends a
 * birth month computed from today's date, so the expected range holds whenever the test runs.
 */
package app.api;

import static org.junit.Assert.assertEquals;

import com.belvilio.android.framework.http.SynchronousHttpRequest;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;
import com.belvilio.kai.corella.responses.profiles.SingleProfileResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.YearMonth;

import backend.BackendRule;

/** Child profiles against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRequestsTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final KaiRequestFactory factory = new KaiRequestFactory();

    @Before
    public void setUp() throws Exception {
        backend.signIn();
    }

    /** A created profile joins the account's list. */
    @Test
    public void createdProfileIsListed() {
        SynchronousHttpRequest<SingleProfileResponse> create = factory.createDefaultProfile();
        create.execute();
        SynchronousHttpRequest<AllProfileResponse> list = factory.listProfiles();
        list.execute();

        Profile[] profiles = list.getResponse().getProfiles();
        // Two, because the account already had one profile; the new one is listed last, at index
        // 1.
        assertEquals(2, profiles.length);
        assertEquals(create.getResponse().getProfile().getId(), profiles[1].getId());
    }

    /** The birth month sent with the age filter sets the age range: a five-year-old is in 4-6 (range 1). */
    @Test
    public void birthMonthSetsTheAgeRange() {
        SynchronousHttpRequest<SingleProfileResponse> create = factory.createDefaultProfile();
        create.execute();
        Profile child = create.getResponse().getProfile();
        // YearMonth's toString gives the yyyy-MM form, and subtracting five years from the current
        // month makes the child exactly five this month.
        child.setBirthYearMonth(YearMonth.now().minusYears(5).toString());

        SynchronousHttpRequest<SingleProfileResponse> update = factory.updateProfileAgeFilter(child, true);
        update.execute();

        // Compared as a Long object, matching what getAgeRangeId returns; 1 is the 4-to-6 range.
        assertEquals(Long.valueOf(1), update.getResponse().getProfile().getAgeRangeId());
    }
}
