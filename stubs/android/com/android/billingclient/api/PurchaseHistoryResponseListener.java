// Stands in for Play Billing's PurchaseHistoryResponseListener; part of the billing stand-in (see BillingClient).
package com.android.billingclient.api;

import java.util.List;

/** Hears the account's past purchases. */
public interface PurchaseHistoryResponseListener {

    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList);
}
