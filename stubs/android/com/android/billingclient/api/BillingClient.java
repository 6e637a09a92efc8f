// Stands in for Play Billing's com.android.billingclient.api.BillingClient: connects at once, describes the store's
// products, holds no purchases (unpaid).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Play Store's billing service without a store: it connects at once and describes the store's
 * products ({@link #PRODUCTS}), but holds no purchases, so the account is unpaid; a purchase flow
 * ends as it does for an account without a payment method, cancelled. Results come on the main
 * thread, as the library's do.
 */
public class BillingClient {

    /** The store's products: the plans the backend stand-in offers (its catalogue's products), described. */
    static final List<SkuDetails> PRODUCTS = Arrays.asList(
            new SkuDetails("kai_monthly", SkuType.SUBS, "Monthly plan", "Two children, renewed every month",
                    4990000, "USD"),
            new SkuDetails("kai_yearly", SkuType.SUBS, "Yearly plan", "Four children, renewed every year",
                    39990000, "USD"));

    /** Response codes of the billing service. */
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Product types: subscriptions and one-time products. */
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here; the library's client uses it to reach the Play Store.
        return new Builder();
    }

    /** Connects at once; the listener hears so on the main thread. */
    public void startConnection(BillingClientStateListener stateListener) {
        // Ready before the callback runs and never lost; the library connects asynchronously and
        // may report a disconnect.
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /** The store's products among the ids asked for, in the order asked. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener callback) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails product = find(sku, params.type);
            if (product != null) {
                details.add(product);
            }
        }
        main.post(() -> callback.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener callback) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product asked : params.products) {
            SkuDetails product = find(asked.id, asked.type);
            if (product != null) {
                details.add(new ProductDetails(product));
            }
        }
        main.post(() -> callback.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /** No purchases: the account is unpaid. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener callback) {
        main.post(() -> callback.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK),
                new ArrayList<>()));
    }

    /** No purchase was ever made. */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener callback) {
        main.post(() -> callback.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK),
                new ArrayList<>()));
    }

    /** With no purchases, no token is owned. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener callback) {
        main.post(() -> callback.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED)));
    }

    /**
     * The purchase screen opens; with no payment method on the account it is closed unpaid, which
     * the purchases listener hears as cancelled.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Activity and params are ignored and no screen opens; the library shows the Play purchase
        // screen.
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    private static SkuDetails find(String sku, String type) {
        for (SkuDetails product : PRODUCTS) {
            if (product.getSku().equals(sku) && product.getType().equals(type)) {
                return product;
            }
        }
        return null;
    }

    /** Builds a client that reports purchase updates to its listener. */
    public static final class Builder {

        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A missing listener is allowed here; the library's build throws IllegalArgumentException
         * for it.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
