/*
 * Adapts the billing library client to PaymentClient, turning its results into Product and
 * Purchase objects and into calls on OnPaymentClientUpdateListener. The constructor builds the
 * client with pending purchases enabled and this object as the purchase listener, then starts
 * connecting, and onBillingSetupFinished reports onServiceReady or onServiceFailed.
 * getProductDetails uses the SKU details query, while both purchase methods query product details
 * and launch the billing flow on the stored Activity. Purchase outcomes come back through
 * onPurchasesUpdated, which converts them and reports onPurchaseUpdated only after acknowledgment
 * succeeds. Each listener call is skipped when the listener is null, and destroy ends the
 * connection.
 */
package com.belvilio.kai.payments;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GooglePaymentClient implements PaymentClient, BillingClientStateListener,
        PurchasesUpdatedListener {

    /**
     * Created once in the constructor; every query, acknowledgment and billing flow goes through
     * it.
     */
    private final BillingClient mBillingClient;
    private final OnPaymentClientUpdateListener onPaymentClientUpdateListener;

    /**
     * Activity on which the billing flows are launched.
     */
    private final Activity mActivity;


    public GooglePaymentClient(Activity activity,
                               OnPaymentClientUpdateListener onPaymentClientUpdateListener) {
        this.mActivity = activity;
        this.onPaymentClientUpdateListener = onPaymentClientUpdateListener;

        mBillingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // Connecting is asynchronous. getPurchaseDetails and getPurchaseDetailsHistory do nothing
        // until isReady is true, while the product query and purchase calls are sent without that
        // check.
        mBillingClient.startConnection(this);
    }

    /**
     * Acknowledges only the first purchase in the list, and only if it has at least one SKU. With
     * an empty list or a first purchase without SKUs, nothing is sent and the listener is never
     * called.
     */
    private void acknowledgePurchase(List<com.android.billingclient.api.Purchase> purchaseList,
                                     AcknowledgePurchaseResponseListener listener) {

        if (purchaseList.size() > 0) {
            if (purchaseList.get(0).getSkus().size() > 0) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchaseList.get(0).getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
            }
        }
    }

    private void availableProductList(List<String> productList, String productType, SkuDetailsResponseListener callback) {
        // A null type returns here with no query and no callback, which is what getProductDetails
        // passes for any type other than SUBSCRIPTION or IN_APP.
        if (productType == null) {
            return;
        }

        SkuDetailsParams.Builder params =
                SkuDetailsParams.newBuilder();

        params.setSkusList(productList).setType(productType);

        // leverage querySkuDetailsAsync method that gets
        // a list of SkuDetails objects returned

        mBillingClient.querySkuDetailsAsync(params.build(),
                callback);
    }

    /**
     * purchase holds the converted objects that are reported, and purchaseList holds the library
     * objects, of which only the first is acknowledged. Nothing is reported unless the
     * acknowledgment returns OK.
     */
    private void handlePurchaseAcknowledgment(List<Purchase> purchase, List<com.android.billingclient.api.Purchase> purchaseList,
                                              OnPaymentClientUpdateListener onPaymentClientUpdateListener) {
        acknowledgePurchase(purchaseList, billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (onPaymentClientUpdateListener != null) {
                    onPaymentClientUpdateListener.onPurchaseUpdated(purchase);
                }
            }
        });
    }

    @Override
    public void destroy() {
        mBillingClient.endConnection();
    }

    @Override
    public void getProductDetails(String[] productList, Product.ProductType productType) {
        // Translates the app's product type into the library's SKU type string; other values leave
        // it null.
        String ProductType = null;

        if (productType == Product.ProductType.SUBSCRIPTION)
            ProductType = BillingClient.SkuType.SUBS;
        else if (productType == Product.ProductType.IN_APP)
            ProductType = BillingClient.SkuType.INAPP;

        availableProductList(Arrays.asList(productList), ProductType, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> details) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {

                    // An OK response with null details reports nothing.
                    if (details != null) {
                        Product product = null;
                        List<Product> productList = new ArrayList<>();

                        for (SkuDetails skuDetails : details) {
                            // Price is converted from micros: 4990000 / 1000000.0 gives 4.99. A
                            // SKU of type SUBS becomes SUBSCRIPTION, and any other type becomes
                            // IN_APP.
                            product = new Product(skuDetails.getSku(),
                                    skuDetails.getDescription(),
                                    skuDetails.getTitle(),
                                    skuDetails.getPriceAmountMicros() / 1000000.0,
                                    skuDetails.getPriceCurrencyCode(),
                                    skuDetails.getType().equals(BillingClient.SkuType.SUBS) ?
                                            Product.ProductType.SUBSCRIPTION : Product.ProductType.IN_APP);
                            productList.add(product);
                        }

                        if (onPaymentClientUpdateListener != null) {
                            onPaymentClientUpdateListener.onProductListFetched(productList);
                        }
                    }
                } else {
                    // A response code other than OK is passed on as it is, with the text Unknown.
                    if (onPaymentClientUpdateListener != null) {
                        onPaymentClientUpdateListener.onProductListFetchError(responseCode, "Unknown");
                    }
                }
            }
        });
    }

    @Override
    public void getPurchaseDetails(Product.ProductType productType) {
        // Filled inside the async callback and reported in one call after every entry is looked
        // at.
        List<Purchase> purchases = new ArrayList<>();
        // When the client is not ready there is no query and no callback.
        if (mBillingClient.isReady()) {
            mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                            .setProductType(productType == Product.ProductType.SUBSCRIPTION ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP)
                            .build(),
                    (billingResult, list) -> {
                        for (com.android.billingclient.api.Purchase purchase : list) {
                            // Entries with at least one product become Purchase objects, taking
                            // the first SKU as productId.
                            if (purchase.getProducts().size() > 0) {
                                purchases.add(new Purchase(purchase.getOrderId(),
                                        purchase.getPurchaseToken(), purchase.getSkus().get(0),
                                        purchase.getPurchaseTime(), purchase.isAutoRenewing()));
                            }
                        }
                        if (onPaymentClientUpdateListener != null) {
                            onPaymentClientUpdateListener.onPurchaseListFetched(purchases);
                        }
                    });
        }


    }

    @Override
    public void getPurchaseDetailsHistory(Product.ProductType productType) {
        // Filled in the history callback; when the client is not ready, nothing is queried or
        // reported.
        List<Purchase> purchases = new ArrayList<>();
        if (mBillingClient.isReady()) {
            mBillingClient.queryPurchaseHistoryAsync(productType == Product.ProductType.SUBSCRIPTION ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                    // A null list reports nothing.
                    if (list != null) {
                        for (PurchaseHistoryRecord purchase : list) {
                            if (purchase.getSkus().size() > 0) {
                                // History entries are stored with an empty orderId and autoRenew
                                // false.
                                purchases.add(new Purchase("",
                                        purchase.getPurchaseToken(), purchase.getSkus().get(0),
                                        purchase.getPurchaseTime(), false));
                            }
                        }
                        if (onPaymentClientUpdateListener != null) {
                            onPaymentClientUpdateListener.onPurchaseHistoryListFetched(purchases);
                        }
                    }
                }
            });

        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only relays the disconnect; no reconnection is started here.
        if (onPaymentClientUpdateListener != null) {
            onPaymentClientUpdateListener.onServiceDisconnected();
        }
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

        // Only OK counts as ready; any other code goes to onServiceFailed with the text Unknown.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (onPaymentClientUpdateListener != null) {
                onPaymentClientUpdateListener.onServiceReady();
            }
        } else {
            if (onPaymentClientUpdateListener != null) {
                onPaymentClientUpdateListener.onServiceFailed(billingResult.getResponseCode(), "Unknown");
            }
        }

    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<com.android.billingclient.api.Purchase> purchaseList) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchaseList != null) {
                // Purchases without SKUs are left out of the reported list but stay in
                // purchaseList for acknowledgment.
                List<Purchase> purchases = new ArrayList<>();
                for (com.android.billingclient.api.Purchase purchase : purchaseList) {
                    if (purchase.getSkus().size() > 0) {
                        purchases.add(new Purchase(purchase.getOrderId(),
                                purchase.getPurchaseToken(), purchase.getSkus().get(0),
                                purchase.getPurchaseTime(), purchase.isAutoRenewing()));
                    }
                }
                // The listener hears of these purchases only after the first purchase's
                // acknowledgment returns OK.
                handlePurchaseAcknowledgment(purchases, purchaseList, onPaymentClientUpdateListener);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            if (onPaymentClientUpdateListener != null) {
                onPaymentClientUpdateListener.onAlreadyOwned();
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            if (onPaymentClientUpdateListener != null) {
                onPaymentClientUpdateListener.onUserCanceled();
            }
        } else {
            // Any other response code becomes the fixed code -101 with the text Unknown.
            if (onPaymentClientUpdateListener != null) {
                onPaymentClientUpdateListener.onPurchaseError(-101, "Unknown");
            }
        }

    }

    @Override
    public void purchase(Product product) {
        // IN_APP maps to INAPP; any other value is treated as a subscription.
        String skuType = product.type == Product.ProductType.IN_APP ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(product.id)
                        .setProductType(skuType)
                        .build()

        );
        QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder();
        params.setProductList(productList).build();
        mBillingClient.queryProductDetailsAsync(params.build(), (billingResult, productDetailsList) -> {
            // A null or empty result launches nothing and reports nothing; otherwise only the
            // first details entry is used.
            if (productDetailsList != null) {
                if (productDetailsList.size() > 0) {
                    // Uses the token of the first subscription offer when offers exist, and an
                    // empty string otherwise.
                    String offerToken = productDetailsList.get(0).getSubscriptionOfferDetails() != null && productDetailsList.get(0).getSubscriptionOfferDetails().size() > 0 ?
                            productDetailsList.get(0).getSubscriptionOfferDetails().get(0).getOfferToken() : "";
                    ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                            ImmutableList.of(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetailsList.get(0))
                                            .setOfferToken(offerToken)
                                            .build()
                            );

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();
                    // Opens the purchase UI; its outcome arrives in onPurchasesUpdated, not here.
                    mBillingClient.launchBillingFlow(mActivity,
                            billingFlowParams);
                }
            }
        });


    }

    /**
     * Builds and launches the same flow as purchase(Product), using newProduct's id and type.
     */
    @Override
    public void purchase(Product oldProduct, Product newProduct) {
        String skuType = newProduct.type == Product.ProductType.IN_APP ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(newProduct.id)
                        .setProductType(skuType)
                        .build()

        );
        QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder();
        params.setProductList(productList).build();
        mBillingClient.queryProductDetailsAsync(params.build(), (billingResult, productDetailsList) -> {
            if (productDetailsList != null) {
                if (productDetailsList.size() > 0) {
                    String offerToken = productDetailsList.get(0).getSubscriptionOfferDetails() != null && productDetailsList.get(0).getSubscriptionOfferDetails().size() > 0 ?
                            productDetailsList.get(0).getSubscriptionOfferDetails().get(0).getOfferToken() : "";
                    ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                            ImmutableList.of(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetailsList.get(0))
                                            .setOfferToken(offerToken)
                                            .build()
                            );

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();
                    mBillingClient.launchBillingFlow(mActivity,
                            billingFlowParams);
                }
            }
        });
    }
}
