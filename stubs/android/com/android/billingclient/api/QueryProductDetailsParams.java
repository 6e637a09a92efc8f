// Stands in for Play Billing's QueryProductDetailsParams; part of the billing stand-in (see BillingClient).
package com.android.billingclient.api;

import java.util.List;

/** The products, each an id and a type, of a product details query for the purchase flow. */
public final class QueryProductDetailsParams {

    final List<Product> products;

    private QueryProductDetailsParams(List<Product> products) {
        this.products = products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private List<Product> products;

        public Builder setProductList(List<Product> products) {
            // Kept as given; the library rejects an empty list or mixed product types.
            this.products = products;
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(products);
        }
    }

    /** One product asked for. */
    public static class Product {

        final String id, type;

        private Product(String id, String type) {
            this.id = id;
            this.type = type;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {

            private String id, type;

            public Builder setProductId(String id) {
                this.id = id;
                return this;
            }

            public Builder setProductType(String type) {
                this.type = type;
                return this;
            }

            public Product build() {
                // The library's build throws on a missing id or type.
                return new Product(id, type);
            }
        }
    }
}
