// Stand-in for Play Billing: a local catalogue and ledger, no store.
package com.android.billingclient.api;

/** Pending-purchase options; the stand-in keeps none. */
public final class PendingPurchasesParams {
    private PendingPurchasesParams() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        Builder() {}

        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
