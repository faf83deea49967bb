// Stand-in for Play Billing: a local catalogue and ledger, no store.
package com.android.billingclient.api;

import java.util.List;

/** Receives the outcome of a billing flow; purchases is null when nothing was bought. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
