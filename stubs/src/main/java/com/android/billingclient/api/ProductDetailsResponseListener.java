// Stand-in for Play Billing: a local catalogue and ledger, no store.
package com.android.billingclient.api;

/** Receives the catalogue entries that match a query. */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult productDetailsResult);
}
