// Stand-in for Play Billing: a local catalogue and ledger, no store.
package com.android.billingclient.api;

import java.util.List;

/** The catalogue entries a product query matched. */
public final class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
}
