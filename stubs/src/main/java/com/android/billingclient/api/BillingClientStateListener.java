// Stand-in for Play Billing: a local catalogue and ledger, no store.
package com.android.billingclient.api;

/** Told when the connection is set up or lost. */
public interface BillingClientStateListener {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult result);
}
