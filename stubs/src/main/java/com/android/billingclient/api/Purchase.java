// Stand-in for Play Billing: a local catalogue and ledger, no store.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** An owned purchase in the ledger. Only code in this package makes one. */
public final class Purchase {
    private final String orderId;
    private final String purchaseToken;
    private final long purchaseTime;
    private final List<String> products;
    private final int purchaseState;
    final String productType;
    boolean acknowledged;

    /**
     * The library builds a purchase from its JSON and signature; this one takes fields.
     */
    Purchase(String orderId, String purchaseToken, long purchaseTime, List<String> products, int purchaseState,
            String productType) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.products = new ArrayList<>(products);
        this.purchaseState = purchaseState;
        this.productType = productType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public List<String> getProducts() {
        return products;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    /**
     * Only PURCHASED here; the library also defines PENDING.
     */
    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {}
    }
}
