// Stands in for Play Billing's AcknowledgePurchaseResponseListener; part of the billing stand-in (see BillingClient).
package com.android.billingclient.api;

/** Hears the outcome of acknowledging a purchase. */
public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
