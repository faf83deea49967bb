/*
 * Describes a purchasable product; consumable defaults to false and trialId to null.
 */
package com.pribevia.ads.iap

data class PurchaseItem(
    val id: String,
    val type: PurchaseType,
    val consumable: Boolean = false,
    val trialId: String? = null
)
