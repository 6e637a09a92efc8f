/*
 * Holds the three text parts of a mini-game error as a Gson model. Each field carries @Expose and
 * a snake_case @SerializedName, so the JSON keys error_type, error_title and error_message map
 * onto the camelCase fields. The constructor fills all three at once, and the setters replace them
 * one at a time.
 */
package com.belvilio.kai.corella.models.minigame;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MiniGameErrorResponse {

    @Expose
    @SerializedName("error_type")
    private String errorType;

    public MiniGameErrorResponse(String errorType, String errorTitle, String errorMessage) {
        this.errorType = errorType;
        this.errorTitle = errorTitle;
        this.errorMessage = errorMessage;
    }

    @Expose
    @SerializedName("error_title")
    private String errorTitle;

    @Expose
    @SerializedName("error_message")
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public String getErrorType() {
        return errorType;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrorTitle(String errorTitle) {
        this.errorTitle = errorTitle;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }
}
