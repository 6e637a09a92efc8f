/*
 * Checks the speech file cache table through the DAO that BelvilioDatabase hands out. A second
 * insert under a hash that is already stored leaves the first row in place. One expiry cutoff both
 * lists the expired rows' paths and deletes those rows.
 */
package com.belvilio.kai.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belvilio.kai.corella.models.speech.FileCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import app.filecache.FileCacheDao;

/** The speech file cache table through the checked-in FileCacheDaoImpl, on the database executor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BelvilioDatabaseTest {

    @Test
    public void insertKeepsFirstRowAndExpiredRowsGo() throws Exception {
        FileCacheDao dao = BelvilioDatabase.getDatabase(
                RuntimeEnvironment.getApplication()).fileCacheDao();

        // All DAO calls run in one task on databaseExecutor. get() blocks the test until that task
        // ends, and rethrows a failed assertion inside it wrapped in an ExecutionException.
        List<String> expired = BelvilioDatabase.databaseExecutor.submit(() -> {
            dao.insert(new FileCache("hello", "/cache/hello.mp3", 100L, 200L));
            dao.insert(new FileCache("hello", "/cache/other.mp3", 100L, 900L));
            dao.insert(new FileCache("bye", "/cache/bye.mp3", 100L, 900L));
            assertEquals("/cache/hello.mp3", dao.findByHash("hello").getFileCachePath());
            // Cutoff 500 against the fourth values: the kept "hello" row (200) is past it and
            // "bye" (900) is not. The second "hello" row's 900 never counts, because that row was
            // not stored.
            List<String> paths = dao.getExpiredPaths(500L);
            dao.deleteExpired(500L);
            assertFalse(dao.existsByHash("hello"));
            assertTrue(dao.existsByHash("bye"));
            return paths;
        }).get();

        assertEquals(List.of("/cache/hello.mp3"), expired);
    }
}
