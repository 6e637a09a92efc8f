/*
 * Nests a SuccessMessagePair, so a caller reads getResponse().isSuccess() and must handle a null
 * wrapper first.
 */
package com.belvilio.kai.corella.responses.profiles;

import com.belvilio.kai.corella.responses.SuccessMessagePair;

/**
 * Result of a profile update, with the server's own success flag.
 */
public class ProfileOperationResponse {
    private SuccessMessagePair response;

    public SuccessMessagePair getResponse() {
        return response;
    }
}
