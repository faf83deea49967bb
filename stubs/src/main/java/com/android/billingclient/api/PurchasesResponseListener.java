// Stand-in for Play Billing: a local catalogue and ledger, no store.
package com.android.billingclient.api;

import java.util.List;

/** Receives the owned purchases of one product type (never null). */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
