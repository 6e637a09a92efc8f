/*
 * Holds a token value and an optional expiry, stored as JSON by NAuth.
 */
package com.belvilio.android.framework.NAuth;

public class AuthToken {
    public String value;
    public Long expiry;

    public AuthToken() {
        value = "";
        expiry = null;
    }
}
