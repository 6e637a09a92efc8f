/*
 * Builds ErrorResponse objects whose errorCode is the HTTP status as text, or "0" when there is no
 * status. Also holds the shared code constants that screens compare against.
 */
package com.belvilio.android.framework.http;

import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;

/**
 * Error responses for failed requests. The error code is the HTTP status as text, so screens can
 * parse it back to the number; a request that got no HTTP answer has code "0".
 */
public class ErrorCodes {
    public static final String PAGE_FORBIDDEN = "403";
    public static final String INTERNAL_SERVER_ERROR = "500";
    /**
     * Server message (not code) of a content provider failure, compared ignoring case.
     */
    public static final String CP_CORE_EXCEPTION = "cp_core_exception";

    private static final String NO_RESPONSE = "0";

    /**
     * The error for an HTTP status; message stays empty until the server's own is read.
     */
    public static ErrorResponse getErrorResponse(int code) {
        ErrorResponse response = new ErrorResponse();
        // String.valueOf turns 404 into "404"; requestUrl and message keep the empty strings set
        // by the constructor.
        response.errorCode = String.valueOf(code);
        return response;
    }

    /**
     * The error for a request that failed before any HTTP answer, e.g. no connection or a timeout.
     */
    public static ErrorResponse getErrorResponse(Exception e) {
        ErrorResponse response = new ErrorResponse();
        // HTTP status codes start at 100, so "0" can't be mistaken for a server answer.
        response.errorCode = NO_RESPONSE;
        return response;
    }
}
