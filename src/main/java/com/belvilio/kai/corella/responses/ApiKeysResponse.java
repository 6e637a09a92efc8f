/*
 * Read-only key string and long version. The version is a primitive, so it reads 0 rather than
 * null when never set.
 */
package com.belvilio.kai.corella.responses;

/**
 * The current speech API key and its version; a new version means the key changed.
 */
public class ApiKeysResponse {
    private String key;
    private long version;

    public String getKey() {
        return key;
    }

    public long getVersion() {
        return version;
    }
}
