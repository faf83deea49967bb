/*
 * Flattens a Play Billing purchase into a plain data record, built through from.
 */
package com.pribevia.ads.iap

import com.android.billingclient.api.Purchase

data class PurchaseResult(
    val productId: String,
    val orderId: String?,
    val purchaseToken: String,
    val purchaseTime: Long,
    val isAcknowledged: Boolean
) {
    companion object {
        /**
         * productId comes from the caller rather than from purchase; orderId stays nullable, and
         * the other fields are read straight from purchase.
         */
        fun from(purchase: Purchase, productId: String): PurchaseResult {
            return PurchaseResult(
                productId = productId,
                orderId = purchase.orderId,
                purchaseToken = purchase.purchaseToken,
                purchaseTime = purchase.purchaseTime,
                isAcknowledged = purchase.isAcknowledged
            )
        }
    }
}
