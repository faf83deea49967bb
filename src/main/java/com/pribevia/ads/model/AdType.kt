/*
 * Names ad formats and purchase kinds; isPurchase splits the two groups.
 */
package com.pribevia.ads.model

enum class AdType {
    BANNER,
    INTERSTITIAL,
    REWARDED,
    REWARDED_INTERSTITIAL,
    NATIVE,
    APP_OPEN,
    PURCHASE,
    SUBSCRIPTION;

    val isPurchase: Boolean get() = this == PURCHASE || this == SUBSCRIPTION
}
