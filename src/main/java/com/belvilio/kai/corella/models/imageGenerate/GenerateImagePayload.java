/*
 * Carries an access token, profile id, function name and function content under snake_case JSON
 * keys. The only constructor takes all four at once.
 */
package com.belvilio.kai.corella.models.imageGenerate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GenerateImagePayload {
    /**
     * The access token is part of this object's serialized form under access_token, so logging the
     * object or its JSON exposes it.
     */
    @Expose
    @SerializedName("access_token")
    private String accessToken;
    @Expose
    @SerializedName("profile_id")
    private String profileId;
    @Expose
    @SerializedName("function_name")
    private String functionName;
    @Expose
    @SerializedName("function_content")
    private String functionContent;

    /**
     * All four parameters are strings, in the order accessToken, profileId, functionName,
     * functionContent. Swapping two of them compiles silently, and nulls are stored as passed.
     */
    public GenerateImagePayload(String accessToken, String profileId, String functionName, String functionContent) {
        this.accessToken = accessToken;
        this.profileId = profileId;
        this.functionName = functionName;
        this.functionContent = functionContent;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getFunctionContent() {
        return functionContent;
    }

    public String getFunctionName() {
        return functionName;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setFunctionContent(String functionContent) {
        this.functionContent = functionContent;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }
}
