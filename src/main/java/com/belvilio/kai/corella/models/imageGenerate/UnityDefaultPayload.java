/*
 * Carries a text string together with an access token and a profile id, under the JSON keys text,
 * access_token and profile_id.
 */
package com.belvilio.kai.corella.models.imageGenerate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UnityDefaultPayload {
    @Expose
    @SerializedName("text")
    private String text;
    @Expose
    @SerializedName("access_token")
    private String accessToken;
    @Expose
    @SerializedName("profile_id")
    private String profileId;

    public UnityDefaultPayload() {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getText() {
        return text;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Takes text first, then accessToken, then profileId, whereas GenerateImagePayload puts
     * accessToken first. All the parameters are strings, so mixing up the two orders compiles but
     * fills the wrong fields.
     */
    public UnityDefaultPayload(String text, String accessToken, String profileId) {
        this.text = text;
        this.accessToken = accessToken;
        this.profileId = profileId;
    }
}
