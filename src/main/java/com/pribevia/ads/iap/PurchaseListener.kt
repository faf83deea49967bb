/*
 * Purchase callbacks with empty default bodies, so implementers override only the ones they need.
 */
package com.pribevia.ads.iap

interface PurchaseListener {
    fun onProductPurchased(orderId: String?, purchaseToken: String) {}
    fun onUserCancelled() {}
    fun onError(message: String) {}
}
