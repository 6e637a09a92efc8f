/*
 * Wraps one loading status string that Gson writes under the JSON key loading. The value is fixed
 * at construction, and the class has no getter.
 */
package com.belvilio.kai.corella.models.imageGenerate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Tells Unity how loading goes, e.g. "started" or "complete".
 */
public class LoadingPayload {
    @Expose
    @SerializedName("loading")
    private String loading;

    public LoadingPayload(String loading) {
        this.loading = loading;
    }
}
