package com.android.billingclient.api

import java.util.function.BiConsumer

/** Test-only hooks on the billing stand-in: reset it, pre-own a purchase, make flows pay. */
object PlayTestStore {
    var lastOfferToken: String? = null

    fun reset() {
        BillingClient.catalogue.clear(); BillingClient.ledger.clear()
        BillingClient.flowAnswer = BillingClient.CANCEL; lastOfferToken = null
    }

    fun own(productId: String, type: String): Purchase =
        Purchase("GPA.$productId.${System.nanoTime()}", "token-$productId-${System.nanoTime()}", System.currentTimeMillis(),
            listOf(productId), Purchase.PurchaseState.PURCHASED, type).also { BillingClient.ledger.add(it) }

    /** From now on every flow pays, replacing the subscription its update params name. */
    fun pay() {
        BillingClient.flowAnswer = BiConsumer { flow, listener ->
            val p = flow.productDetailsParamsList[0]
            lastOfferToken = p.offerToken
            flow.subscriptionUpdateParams?.let { u -> BillingClient.ledger.removeIf { it.purchaseToken == u.oldPurchaseToken } }
            val bought = own(p.productDetails.productId, p.productDetails.productType)
            listener.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.OK), listOf(bought))
        }
    }

    fun owned(): List<Purchase> = BillingClient.ledger
}
