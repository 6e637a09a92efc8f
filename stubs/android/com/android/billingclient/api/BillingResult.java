// Stands in for Play Billing's BillingResult; part of the billing stand-in (see BillingClient).
package com.android.billingclient.api;

/** The outcome of a billing call: one of {@link BillingClient.BillingResponseCode}. */
public final class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
