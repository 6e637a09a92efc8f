/*
 * Implements FileCacheDao directly on a RoomDatabase. Inserts go through an
 * EntityInsertionAdapter, and deletes go through one reusable SharedSQLiteStatement. Each read
 * binds its single argument into a pooled RoomSQLiteQuery, runs it with DBUtil.query and maps the
 * cursor column by column. Writes run in a transaction that is marked successful only after the
 * statement finishes, so an exception rolls it back. Every method first asserts that it is not
 * inside a suspending transaction, and every read closes its cursor and releases its query in a
 * finally block.
 */
package app.filecache;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belvilio.kai.corella.models.speech.FileCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FileCacheDaoImpl implements FileCacheDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FileCache> __insertionAdapterOfFileCache;

  /**
   * One compiled DELETE is shared across calls, so each acquire must be paired with a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteExpired;

  public FileCacheDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileCache = new EntityInsertionAdapter<FileCache>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The column order here fixes the bind indices 1 to 4 used in bind(). OR IGNORE matches
        // the interface's IGNORE conflict strategy.
        return "INSERT OR IGNORE INTO `file_cache_table` (`hashModel`,`fileCachePath`,`timestamp`,`expiryDate`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final FileCache entity) {
        // Each nullable field is bound as SQL NULL when absent. For the two Long fields this also
        // avoids the unboxing NullPointerException that bindLong would hit.
        if (entity.getHashModel() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getHashModel());
        }
        if (entity.getFileCachePath() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFileCachePath());
        }
        if (entity.getTimestamp() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getTimestamp());
        }
        if (entity.getExpiryDate() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getExpiryDate());
        }
      }
    };
    this.__preparedStmtOfDeleteExpired = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE from file_cache_table where expiryDate < ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final FileCache fileCache) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Under OR IGNORE, a conflicting entity writes nothing, yet the transaction still commits
      // successfully.
      __insertionAdapterOfFileCache.insert(fileCache);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteExpired(final Long timestamp) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction starts. The outer finally returns it to the
    // shared slot even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpired.acquire();
    int _argIndex = 1;
    // A null timestamp binds NULL, and in SQL "expiryDate < NULL" is never true, so no rows are
    // deleted.
    if (timestamp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, timestamp);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteExpired.release(_stmt);
    }
  }

  @Override
  public FileCache findByHash(final String hashModel) {
    final String _sql = "SELECT * from file_cache_table where hashModel=?";
    // The second argument reserves one bind slot, matching the single placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // With a null hash, "hashModel = NULL" never matches, so the method returns null.
    if (hashModel == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, hashModel);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are looked up by name because SELECT * fixes no column order. A missing column
      // throws here.
      final int _cursorIndexOfHashModel = CursorUtil.getColumnIndexOrThrow(_cursor, "hashModel");
      final int _cursorIndexOfFileCachePath = CursorUtil.getColumnIndexOrThrow(_cursor, "fileCachePath");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfExpiryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expiryDate");
      final FileCache _result;
      // Only the first row is read. An empty result gives null, and any further rows with the same
      // hash are ignored.
      if (_cursor.moveToFirst()) {
        final String _tmpHashModel;
        if (_cursor.isNull(_cursorIndexOfHashModel)) {
          _tmpHashModel = null;
        } else {
          _tmpHashModel = _cursor.getString(_cursorIndexOfHashModel);
        }
        final String _tmpFileCachePath;
        if (_cursor.isNull(_cursorIndexOfFileCachePath)) {
          _tmpFileCachePath = null;
        } else {
          _tmpFileCachePath = _cursor.getString(_cursorIndexOfFileCachePath);
        }
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        final Long _tmpExpiryDate;
        if (_cursor.isNull(_cursorIndexOfExpiryDate)) {
          _tmpExpiryDate = null;
        } else {
          _tmpExpiryDate = _cursor.getLong(_cursorIndexOfExpiryDate);
        }
        _result = new FileCache(_tmpHashModel,_tmpFileCachePath,_tmpTimestamp,_tmpExpiryDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Boolean existsByHash(final String hashModel) {
    final String _sql = "SELECT EXISTS(SELECT * FROM file_cache_table where hashModel=?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (hashModel == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, hashModel);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Boolean _result;
      // EXISTS always yields one row holding 0 or 1, so the result is normally FALSE or TRUE. For
      // example, a stored hash gives 1 and so TRUE. The null branches cover only an absent row or
      // a NULL value.
      if (_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        if (_tmp == null) {
          _result = null;
        } else {
          _result = _tmp != 0;
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getExpiredPaths(final Long timestamp) {
    final String _sql = "SELECT fileCachePath from file_cache_table where expiryDate < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null timestamp matches no rows and gives an empty list, the same way deleteExpired deletes
    // nothing.
    if (timestamp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, timestamp);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The row count sets the initial capacity. Rows with a NULL fileCachePath are kept as null
      // elements, so the list size equals the number of matching rows.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed because every column maps to a String or a Long.
    return Collections.emptyList();
  }
}
