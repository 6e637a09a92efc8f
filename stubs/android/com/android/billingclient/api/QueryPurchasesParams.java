// Stands in for Play Billing's QueryPurchasesParams; part of the billing stand-in (see BillingClient).
package com.android.billingclient.api;

/** The product type of a purchases query. */
public final class QueryPurchasesParams {

    final String type;

    private QueryPurchasesParams(String type) {
        this.type = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private String type;

        public Builder setProductType(String type) {
            this.type = type;
            return this;
        }

        public QueryPurchasesParams build() {
            // The library's build throws when no type was set.
            return new QueryPurchasesParams(type);
        }
    }
}
