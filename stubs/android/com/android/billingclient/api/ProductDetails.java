// Stands in for Play Billing's ProductDetails; part of the billing stand-in (see BillingClient).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** A store product for the purchase flow: a subscription has one offer, its base plan; a one-time product none. */
public final class ProductDetails {

    private final List<SubscriptionOfferDetails> offers;

    ProductDetails(SkuDetails product) {
        // The token is made from the product id here; the library's offer tokens come from the
        // store.
        offers = product.getType().equals(BillingClient.SkuType.SUBS)
                ? Collections.singletonList(new SubscriptionOfferDetails(product.getSku() + ":base")) : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    /** An offer of a subscription, named by the token the purchase flow takes. */
    public static final class SubscriptionOfferDetails {

        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
