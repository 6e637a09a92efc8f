/*
 * Declares the Room queries for file_cache_table. Entries are stored and looked up by hashModel,
 * and they are listed or deleted by comparing expiryDate with a caller-supplied timestamp.
 * deleteExpired returns no paths, so a caller that needs the expired files' paths must call
 * getExpiredPaths first.
 */
package app.filecache;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.belvilio.kai.corella.models.speech.FileCache;

import java.util.List;

@Dao
public interface FileCacheDao {

    /**
     * A row that breaks a uniqueness constraint is skipped, and the stored row stays unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(FileCache fileCache);

    @Query("DELETE from file_cache_table where expiryDate < :timestamp")
    void deleteExpired(Long timestamp);

    @Query("SELECT * from file_cache_table where hashModel=:hashModel")
    FileCache findByHash(String hashModel);

    @Query("SELECT EXISTS(SELECT * FROM file_cache_table where hashModel=:hashModel)")
    Boolean existsByHash(String hashModel);

    @Query("SELECT fileCachePath from file_cache_table where expiryDate < :timestamp")
    List<String> getExpiredPaths(Long timestamp);
}
