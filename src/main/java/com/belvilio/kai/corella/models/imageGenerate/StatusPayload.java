/*
 * Pairs a boolean status with a default value string, read or written as JSON under the keys
 * status and defaultValue.
 */
package com.belvilio.kai.corella.models.imageGenerate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatusPayload {
    @Expose
    @SerializedName("status")
    private boolean status;
    @Expose
    @SerializedName("defaultValue")
    private String defaultValue;

    /**
     * Gson uses this constructor, so a missing status key reads as false and a missing
     * defaultValue as null.
     */
    public StatusPayload() {
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public boolean isStatus() {
        return status;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public StatusPayload(boolean status, String defaultValue) {
        this.status = status;
        this.defaultValue = defaultValue;
    }
}
