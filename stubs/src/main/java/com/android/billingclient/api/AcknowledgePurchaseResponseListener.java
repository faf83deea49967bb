// Stand-in for Play Billing: a local catalogue and ledger, no store.
package com.android.billingclient.api;

/** Told when a purchase is acknowledged. */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
