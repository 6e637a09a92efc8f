// Stands in for Play Billing's Purchase; part of the billing stand-in (see BillingClient).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** A purchase as the store reports it; the billing stand-in holds none, so it reports none. */
public abstract class Purchase {

    /**
     * The library's Purchase is a concrete class built from purchase JSON.
     */
    public abstract String getOrderId();

    public abstract String getPurchaseToken();

    public abstract ArrayList<String> getSkus();

    public abstract List<String> getProducts();

    public abstract long getPurchaseTime();

    public abstract boolean isAutoRenewing();
}
