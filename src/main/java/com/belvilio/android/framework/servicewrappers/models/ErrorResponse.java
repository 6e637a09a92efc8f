/*
 * Model of a failed request.
 */
package com.belvilio.android.framework.servicewrappers.models;

/**
 * A failed request: its error code (see ErrorCodes), the URL it was sent to and the server's
 * message, if any.
 */
public class ErrorResponse {
    public String errorCode;
    public String requestUrl;
    public String message;

    public ErrorResponse() {
        // Every field starts as an empty string, so a freshly built error has no null fields.
        errorCode = "";
        requestUrl = "";
        message = "";
    }
}
