// Stand-in for Play Billing: a local catalogue and ledger, no store.
package com.android.billingclient.api;

/** The response code of a billing call. */
public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
