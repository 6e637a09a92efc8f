// Stands in for Play Billing's PurchaseHistoryRecord; part of the billing stand-in (see BillingClient).
package com.android.billingclient.api;

import java.util.ArrayList;

/** A past purchase as the store reports it; the billing stand-in holds none, so it reports none. */
public abstract class PurchaseHistoryRecord {

    /**
     * Abstract here; the library's class is concrete, built from JSON.
     */
    public abstract String getPurchaseToken();

    public abstract ArrayList<String> getSkus();

    public abstract long getPurchaseTime();
}
