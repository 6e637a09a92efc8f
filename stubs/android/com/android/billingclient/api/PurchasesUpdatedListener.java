// Stands in for Play Billing's PurchasesUpdatedListener; part of the billing stand-in (see BillingClient).
package com.android.billingclient.api;

import java.util.List;

/** Hears how a purchase flow ended: with the purchases made, or without (cancelled, failed). */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
