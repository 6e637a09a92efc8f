// Stands in for Play Billing's SkuDetails; part of the billing stand-in (see BillingClient).
package com.android.billingclient.api;

/** A product as the store describes it; the price is in millionths of the currency unit. */
public class SkuDetails {

    private final String sku, type, title, description, currency;
    private final long priceMicros;

    /**
     * The library's SkuDetails is built by parsing the store's JSON instead.
     */
    SkuDetails(String sku, String type, String title, String description, long priceMicros, String currency) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.description = description;
        this.priceMicros = priceMicros;
        this.currency = currency;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getPriceAmountMicros() {
        return priceMicros;
    }

    public String getPriceCurrencyCode() {
        return currency;
    }
}
