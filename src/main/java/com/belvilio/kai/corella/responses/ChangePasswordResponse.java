/*
 * A single boolean, false unless set, exposed through isOk.
 */
package com.belvilio.kai.corella.responses;

/**
 * Whether the password was changed.
 */
public class ChangePasswordResponse {
    private boolean ok;

    public boolean isOk() {
        return ok;
    }
}
