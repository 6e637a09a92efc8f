/*
 * Wraps a single busy flag that Gson writes under the key isBusy.
 */
package com.belvilio.kai.corella.models.imageGenerate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BusyPayload {
    @Expose
    @SerializedName("isBusy")
    private boolean isBusy;

    /**
     * Gson uses this no-arg constructor, which leaves isBusy false when the key is absent.
     */
    public BusyPayload() {
    }

    public boolean isIsBusy() {
        return isBusy;
    }

    public void setIsBusy(boolean isBusy) {
        this.isBusy = isBusy;
    }

    public BusyPayload(boolean isBusy) {
        this.isBusy = isBusy;
    }
}
