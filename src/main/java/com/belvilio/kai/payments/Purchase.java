/*
 * Holds one purchase as plain public fields. GooglePaymentClient fills productId from the first
 * SKU, and history entries carry an empty orderId and autoRenew false.
 */
package com.belvilio.kai.payments;

public class Purchase {
    public String orderId;
    public String purchaseToken;
    public String productId;
    public long purchaseTime;
    public boolean autoRenew;

    public Purchase(String orderId, String purchaseToken, String productId, long purchaseTime, boolean autoRenew) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.autoRenew = autoRenew;
    }
}
