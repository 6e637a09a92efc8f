/*
 * Runs AppPreferences on a plain Application, so the app's own start-up code stores nothing
 * beforehand. The singleton is given that application, then two profiles and an active one. It is
 * read back through the list, the active profile and a lookup by id, and finally cleared with
 * clearSession.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.belvilio.kai.corella.models.profiles.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The stored profiles and the active one, as the screens save them after a profile list loads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppPreferencesTest {

    private static Profile profile(long id, String name) {
        Profile p = new Profile();
        p.setId(id);
        p.setName(name);
        return p;
    }

    @Test
    public void activeProfileIsStoredAndReadBackUntilTheSessionIsCleared() {
        AppPreferences prefs = AppPreferences.getInstance();
        // init comes before any save, since it hands the singleton its Context.
        prefs.init(RuntimeEnvironment.getApplication());
        prefs.saveProfiles(new Profile[]{profile(7, "Ana"), profile(9, "Tom")});
        prefs.saveActiveProfile(profile(9, "Tom"));

        assertEquals(2, prefs.getProfiles().size());
        assertEquals("Tom", prefs.getActiveProfile().getName());
        // Id 7 is not the active profile, so this lookup has to search the stored list.
        assertEquals("Ana", prefs.getProfileById(7).getName());

        // clearSession empties both the active profile and the stored list.
        prefs.clearSession();
        assertNull(prefs.getActiveProfile());
        assertEquals(0, prefs.getProfiles().size());
    }
}
