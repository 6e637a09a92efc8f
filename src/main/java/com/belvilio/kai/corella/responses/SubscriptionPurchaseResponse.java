/*
 * Wraps one PurchaseResponse in a field named response, null until set.
 */
package com.belvilio.kai.corella.responses;

public class SubscriptionPurchaseResponse {
    private PurchaseResponse response;

    public PurchaseResponse getResponse() {
        return response;
    }

    public void setResponse(PurchaseResponse response) {
        this.response = response;
    }
}
