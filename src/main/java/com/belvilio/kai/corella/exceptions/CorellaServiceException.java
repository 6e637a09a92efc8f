/*
 * Checked exception carrying an error-code string and a nullable result bean. The one-argument
 * constructor keeps its string as the error code without passing it to the superclass, and both
 * constructors leave the bean null.
 */
package com.belvilio.kai.corella.exceptions;

import androidx.annotation.Nullable;

import com.belvilio.kai.corella.models.CorellaResultBean;

public class CorellaServiceException extends Exception {

    @Nullable
    private final CorellaResultBean aiResponse;
    /**
     * Stays null when the no-argument constructor is used.
     */
    private String errorCode = null;

    public CorellaServiceException() {
        aiResponse = null;
    }

    public CorellaServiceException(String message) {
        errorCode = message;
        aiResponse = null;
    }

    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    @Nullable
    public CorellaResultBean getResponse() {
        return aiResponse;
    }
}
