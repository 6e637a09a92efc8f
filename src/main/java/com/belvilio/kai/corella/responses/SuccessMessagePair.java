/*
 * One boolean success flag, false by default, read through isSuccess.
 */
package com.belvilio.kai.corella.responses;

/**
 * The server's own success flag of an operation.
 */
public class SuccessMessagePair {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
