/*
 * Serializable error value built from a CorellaServiceException. It copies the exception's error
 * code as its message and keeps the exception so that toString can prefer the exception's own
 * text.
 */
package com.belvilio.kai.corella.models;

import com.belvilio.kai.corella.exceptions.CorellaServiceException;

import java.io.Serializable;

public class CorellaError implements Serializable {
    private CorellaServiceException exception;
    private final String message;

    /**
     * The exception must be non-null, since its getErrorCode is called before anything is stored.
     */
    public CorellaError(CorellaServiceException exception) {
        this.message = exception.getErrorCode();
        this.exception = exception;
    }

    public String getMessage() {
        return this.message;
    }

    public String toString() {
        if (exception != null) {
            return exception.toString();
        }
        return this.message;
    }
}
