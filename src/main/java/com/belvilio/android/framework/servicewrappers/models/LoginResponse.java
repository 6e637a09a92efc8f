/*
 * Model for a login answer; authToken stays null if the body has no token.
 */
package com.belvilio.android.framework.servicewrappers.models;

import com.belvilio.android.framework.NAuth.AuthToken;

/**
 * A successful login; the token is stored through NAuth.setToken.
 */
public class LoginResponse {
    public AuthToken authToken;
}
