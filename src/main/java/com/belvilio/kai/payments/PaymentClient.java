package com.belvilio.kai.payments;

/**
 * Store-neutral billing operations. Results arrive through OnPaymentClientUpdateListener, not as
 * return values.
 */
public interface PaymentClient {

    /**
     * Destroy the client
     */
    public void destroy();

    /**
     * Get list of product detail which available store
     */
    public void getProductDetails(String[] productList, Product.ProductType type);

    /**
     * Get list of user purchase details
     */
    public void getPurchaseDetails(Product.ProductType type);

    /**
     * Get Purchase History
     */
    public void getPurchaseDetailsHistory(Product.ProductType type);

    /**
     * @param product Get product id whose purchase is to be done
     */
    public void purchase(Product product);

    /**
     * @param replacedProduct Get product id whose purchase is to be done
     * @param replacingProduct Get product id by which purchase will be replaced
     */
    public void purchase(Product replacedProduct, Product replacingProduct);

}
