/*
 * Pairs each purchase type with its billing product-type string, visible only inside this module.
 */
package com.pribevia.ads.iap

enum class PurchaseType(internal val billingType: String) {
    INAPP("inapp"),
    SUBS("subs")
}
