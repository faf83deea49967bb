// Stand-in for Play Billing: a local catalogue and ledger, no store.
package com.android.billingclient.api;

/** Told when a purchase is consumed. */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
