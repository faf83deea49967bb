// Stand-in for Play Billing: a local catalogue and ledger, no store; it answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/**
 * Connects with OK; products come only from the catalogue the caller fills; the ledger of owned
 * purchases is empty and a billing flow ends with USER_CANCELED. Every answer is posted to the
 * main looper. The ledger and the flow answer are package state: only code in this package
 * among the tests may pre-own a purchase or make a flow pay.
 */
public final class BillingClient {
    static final List<ProductDetails> catalogue = new CopyOnWriteArrayList<>();
    static final List<Purchase> ledger = new CopyOnWriteArrayList<>();
    static final BiConsumer<BillingFlowParams, PurchasesUpdatedListener> CANCEL = (flow, listener) ->
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
    static BiConsumer<BillingFlowParams, PurchasesUpdatedListener> flowAnswer = CANCEL;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike Play Billing, the context is ignored and build never throws, whereas the library's
     * builder rejects a missing listener or pending purchases left unenabled.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Stand-in only: adds a product to the local catalogue (a product, not a payment). */
    public static void addProduct(ProductDetails details) {
        catalogue.add(details);
    }

    /**
     * Always succeeds with OK without reaching the Play service, and onBillingServiceDisconnected
     * is never called here.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            connected = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        main.post(() -> {
            List<Purchase> owned = new ArrayList<>();
            for (Purchase p : ledger) if (connected && p.productType.equals(params.productType)) owned.add(p);
            responseListener.onQueryPurchasesResponse(new BillingResult(code(true)), owned);
        });
    }

    /**
     * Answers only from the local catalogue filled through addProduct, never from the Play store.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        main.post(() -> {
            List<ProductDetails> found = new ArrayList<>();
            for (QueryProductDetailsParams.Product want : params.productList)
                for (ProductDetails d : catalogue)
                    if (connected && d.getProductId().equals(want.productId) && d.productType.equals(want.productType)) found.add(d);
            responseListener.onProductDetailsResponse(new BillingResult(code(true)), new QueryProductDetailsResult(found));
        });
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        main.post(() -> {
            Purchase p = owned(params.purchaseToken);
            if (p != null) ledger.remove(p);
            responseListener.onConsumeResponse(new BillingResult(code(p != null)), params.purchaseToken);
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        main.post(() -> {
            Purchase p = owned(params.purchaseToken);
            if (p != null) p.acknowledged = true;
            responseListener.onAcknowledgePurchaseResponse(new BillingResult(code(p != null)));
        });
    }

    /** Returns OK at once; the outcome comes later through the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        // No purchase screen is shown; by default the posted answer reports USER_CANCELED with
        // null purchases, where the library shows the Play purchase flow.
        main.post(() -> flowAnswer.accept(params, listener));
        return new BillingResult(BillingResponseCode.OK);
    }

    private Purchase owned(String token) {
        for (Purchase p : ledger) if (connected && p.getPurchaseToken().equals(token)) return p;
        return null;
    }

    private int code(boolean found) {
        if (!connected) return BillingResponseCode.SERVICE_DISCONNECTED;
        return found ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        Builder() {}

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {}
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {}
    }
}
