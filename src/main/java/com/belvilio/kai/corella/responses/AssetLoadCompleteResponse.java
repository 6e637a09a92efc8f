/*
 * Public-field result of an asset load: a status flag, an asset id and TYPE. The constructor
 * stores TYPE unchecked; the constants define 0 and 1.
 */
package com.belvilio.kai.corella.responses;

public class AssetLoadCompleteResponse {
    public boolean status;
    public String assetId;
    public int TYPE;

    public static final int TYPE_APP_DIALOG = 0, TYPE_SINGLE_ASSET = 1;

    public AssetLoadCompleteResponse(boolean status, String assetId, int TYPE) {
        this.status = status;
        this.assetId = assetId;
        this.TYPE = TYPE;
    }
}
