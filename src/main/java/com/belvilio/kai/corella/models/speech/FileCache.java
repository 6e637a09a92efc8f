/*
 * Room entity for the table file_cache_table. It keeps one row per cached file, keyed by the
 * hashModel string, and stores the file's path and two Long time values. The class only maps the
 * row; no logic reads or checks the values.
 */
package com.belvilio.kai.corella.models.speech;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "file_cache_table")
public class FileCache {

    /**
     * As the primary key, hashModel must be non-null and unique within the table.
     */
    @PrimaryKey
    @NonNull
    String hashModel;
    String fileCachePath;
    Long timestamp;

    /**
     * Room can build rows through this constructor because its parameter names match the column
     * fields. The fields are package-private, so Room can also reach them directly.
     */
    public FileCache(@NonNull String hashModel, String fileCachePath, Long timestamp, Long expiryDate) {
        this.hashModel = hashModel;
        this.fileCachePath = fileCachePath;
        this.timestamp = timestamp;
        this.expiryDate = expiryDate;
    }

    /**
     * This field is declared after the constructor, but it is still a column like the others.
     */
    Long expiryDate;

    public Long getExpiryDate() {
        return expiryDate;
    }

    public String getFileCachePath() {
        return fileCachePath;
    }

    @NonNull
    public String getHashModel() {
        return hashModel;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setExpiryDate(Long expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setFileCachePath(String fileCachePath) {
        this.fileCachePath = fileCachePath;
    }

    public void setHashModel(@NonNull String hashModel) {
        this.hashModel = hashModel;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
