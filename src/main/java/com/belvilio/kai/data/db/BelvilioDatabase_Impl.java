/*
 * Concrete database that Room's builder creates for BelvilioDatabase. createOpenHelper wires a
 * RoomOpenHelper whose callbacks create or drop file_cache_table and, on open, store the
 * connection and start invalidation tracking. The tracker watches only that one table.
 * fileCacheDao lazily builds one FileCacheDaoImpl over this database, and clearAllTables empties
 * the table inside a transaction, off the main thread.
 */
package com.belvilio.kai.data.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

import app.filecache.FileCacheDao;
import app.filecache.FileCacheDaoImpl;

/**
 * What Room's compiler would generate for BelvilioDatabase (the build runs no annotation
 * processor, as with FileCacheDaoImpl): the schema of file_cache_table and its DAO.
 */
public final class BelvilioDatabase_Impl extends BelvilioDatabase {
  private volatile FileCacheDao _fileCacheDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 1 matches the version in BelvilioDatabase's @Database annotation. The
    // two strings after the delegate are the identity values RoomOpenHelper records for this
    // schema and compares when an existing file opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // hashModel is the non-null primary key, so there is at most one row per hash. The path
        // and both INTEGER time columns may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `file_cache_table` (`hashModel` TEXT NOT NULL, `fileCachePath` TEXT, `timestamp` INTEGER, `expiryDate` INTEGER, PRIMARY KEY(`hashModel`))");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `file_cache_table`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored before the tracker is set up, so the tracker and later queries
        // use this same open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Always reports the schema as valid, so no column check is made against an existing file.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "file_cache_table_v1", "file_cache_table_v1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty, so there are no shadow tables or views. Only file_cache_table is
    // tracked, and observers hear only of changes to it.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "file_cache_table");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // endTransaction in the finally block rolls the delete back unless setTransactionSuccessful
      // ran, so a failure leaves the table as it was.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `file_cache_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public FileCacheDao fileCacheDao() {
    // Double-checked on the volatile field, so concurrent first calls still create only one
    // FileCacheDaoImpl.
    if (_fileCacheDao == null) {
      synchronized (this) {
        if (_fileCacheDao == null) {
          _fileCacheDao = new FileCacheDaoImpl(this);
        }
      }
    }
    return _fileCacheDao;
  }
}
