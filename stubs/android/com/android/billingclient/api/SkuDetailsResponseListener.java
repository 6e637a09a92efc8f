// Stands in for Play Billing's SkuDetailsResponseListener; part of the billing stand-in (see BillingClient).
package com.android.billingclient.api;

import java.util.List;

/** Hears the store's products found by a SKU details query. */
public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
