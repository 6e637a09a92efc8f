// Stands in for Play Billing's BillingClientStateListener; part of the billing stand-in (see BillingClient).
package com.android.billingclient.api;

/** Hears the billing client's connection set up or lost. */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
