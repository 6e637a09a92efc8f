/*
 * Tests RemoteConfigManager.fetch, which reports to a MediatorLiveData. With a cache time of -1 it
 * reports TRUE. With a positive cache time it reports nothing for "voice_id", which has no
 * default. getString gives an empty string for that same key.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.MediatorLiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A fetch activates and reports back when caching is off (-1); otherwise only when the named
 * parameter already has a value, which a key without a default doesn't.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteConfigManagerTest {

    @Test
    public void fetchReportsOnlyWhenCachingIsOffOrTheValueIsKnown() {
        MediatorLiveData<Boolean> uncached = new MediatorLiveData<>();
        MediatorLiveData<Boolean> cached = new MediatorLiveData<>();

        // Both fetches run on separate manager instances. The only difference between them is the
        // cache time: -1 turns caching off, 3600 keeps it on.
        new RemoteConfigManager().fetch(true, -1L, "voice_id", uncached);
        new RemoteConfigManager().fetch(true, 3600L, "voice_id", cached);
        // The fetch results are delivered on the main looper, so the looper is idled before the
        // values are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Boolean.TRUE, uncached.getValue());
        // A null value means the cached fetch never posted anything, neither TRUE nor FALSE.
        assertNull(cached.getValue());
        assertEquals("", new RemoteConfigManager().getString("voice_id"));
    }
}
