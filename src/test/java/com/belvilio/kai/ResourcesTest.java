/*
 * Checks that app resources resolve under the test runner: the app name string, and a library
 * dimen whose id matches the library's own R class.
 */
package com.belvilio.kai;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's resources come from the resource apk that the build links. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void loadsAppResources() {
        Context context = RuntimeEnvironment.getApplication();
        // Reading a real string value proves the resource table was loaded, beyond the R class
        // merely compiling.
        assertEquals("Kai", context.getString(R.string.app_name));
        // RecyclerView's dimen keeps the id that its checked-in R gives it
        assertEquals(androidx.recyclerview.R.dimen.fastscroll_margin, R.dimen.fastscroll_margin);
    }
}
