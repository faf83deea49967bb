/*
 * Describes one revenue event, keeping the amount as whole micros of the currency.
 */
package com.pribevia.ads.model

import com.pribevia.ads.AdNetwork

data class AdRevenueData(
    val network: AdNetwork,
    val adUnitId: String,
    val adType: AdType,
    val placementKey: String,
    val revenueMicros: Long,
    val currency: String = "USD",
    val precision: RevenuePrecision = RevenuePrecision.UNKNOWN,
    val mediationAdapter: String? = null
) {
    /**
     * Divides micros by a million, so 1_500_000 becomes 1.5.
     */
    val revenueDouble: Double get() = revenueMicros / 1_000_000.0
}
