// Stands in for Play Billing's ProductDetailsResponseListener; part of the billing stand-in (see BillingClient).
package com.android.billingclient.api;

import java.util.List;

/** Hears the store's products found by a product details query. */
public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
