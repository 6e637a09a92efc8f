/*
 * Carries one flag, which Gson leaves false when the body omits it.
 */
package com.belvilio.android.framework.servicewrappers.models;

/**
 * Built for a 401 response; validToken is false when the server rejected the token.
 */
public class UnauthorizedResponse {
    public boolean validToken;
}
