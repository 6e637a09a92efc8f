/*
 * Declares the Room database over the FileCache entity with a single shared instance. getDatabase
 * builds it from the application context on the first call, and fileCacheDao returns the DAO bound
 * to it. databaseExecutor is a static pool of four threads that lives as long as the class.
 */
package com.belvilio.kai.data.db;

import android.app.Application;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.belvilio.kai.corella.models.speech.FileCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.filecache.FileCacheDao;

/**
 * The app's one Room database, holding the speech file cache. DAO calls must run off the main
 * thread, on databaseExecutor.
 */
@Database(entities = {FileCache.class}, version = 1, exportSchema = false)
public abstract class BelvilioDatabase extends RoomDatabase {

    public static final ExecutorService databaseExecutor = Executors.newFixedThreadPool(4);

    // volatile lets the double-checked locking in getDatabase hand other threads a fully built
    // instance, so the builder runs at most once per process.
    private static volatile BelvilioDatabase instance;

    public abstract FileCacheDao fileCacheDao();

    /**
     * Builds the database on first use and returns the same one afterwards.
     */
    public static BelvilioDatabase getDatabase(Application application) {
        if (instance == null) {
            synchronized (BelvilioDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(application.getApplicationContext(),
                            BelvilioDatabase.class, "belvilio_database").build();
                }
            }
        }
        return instance;
    }
}
