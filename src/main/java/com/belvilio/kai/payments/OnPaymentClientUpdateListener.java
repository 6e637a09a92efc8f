/*
 * Callbacks through which GooglePaymentClient reports connection state, product and purchase query
 * results, and purchase outcomes; it passes the text Unknown as the error in each callback that
 * takes one.
 */
package com.belvilio.kai.payments;

import java.util.List;

public interface OnPaymentClientUpdateListener {

    public void onServiceReady();

    public void onServiceFailed(int code, String error);

    public void onServiceDisconnected();

    public void onProductListFetched(List<Product> productList);

    public void onProductListFetchError(int code, String error);

    public void onPurchaseListFetched(List<Purchase> purchases);

    public void onPurchaseUpdated(List<Purchase> purchases);

    public void onPurchaseError(int code, String error);

    public void onAlreadyOwned();

    public void onPurchaseHistoryListFetched(List<Purchase> purchasesHistory);

    public void onUserCanceled();
}
