/*
 * Answer of a password check; ok and isOk give the same flag, which stays false when the JSON
 * lacks it.
 */
package com.belvilio.android.framework.servicewrappers.models;

/**
 * Whether the password sent for checking matched the account's.
 */
public class CheckCredentialsResponse {
    public boolean ok;

    public boolean isOk() {
        return ok;
    }
}
