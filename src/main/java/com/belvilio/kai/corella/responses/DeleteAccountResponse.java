/*
 * Carries one SuccessMessagePair in a field named response; it is null until set.
 */
package com.belvilio.kai.corella.responses;

public class DeleteAccountResponse {
    private SuccessMessagePair response;

    public SuccessMessagePair getResponse() {
        return response;
    }

    public void setResponse(SuccessMessagePair response) {
        this.response = response;
    }
}
