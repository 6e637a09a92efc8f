/*
 * One boolean status, false by default, read through isStatus.
 */
package com.belvilio.kai.corella.responses;

/**
 * Whether the server accepted a store purchase.
 */
public class PurchaseResponse {
    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
