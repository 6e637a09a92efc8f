// Stands in for Play Billing's PurchasesResponseListener; part of the billing stand-in (see BillingClient).
package com.android.billingclient.api;

import java.util.List;

/** Hears the account's current purchases. */
public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
