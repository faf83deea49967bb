/*
 * Records one step in an ad placement's lifecycle, with optional unit, network, error and revenue
 * details.
 */
package com.pribevia.ads.model

import com.pribevia.ads.AdNetwork

data class AdEvent(
    val placementKey: String,
    val adType: AdType,
    val type: AdEventType,
    val adUnitId: String? = null,
    val network: AdNetwork? = null,
    val error: String? = null,
    val revenue: AdRevenueData? = null,
) {
    /**
     * True only for load and show failures.
     */
    fun isFailure(): Boolean =
        type == AdEventType.FAILED_TO_LOAD || type == AdEventType.FAILED_TO_SHOW

    /**
     * Appends each optional field only when non-null; with none set, only the bracketed type, ad
     * type and quoted key print.
     */
    override fun toString(): String {
        return buildString {
            append("[${type}] $adType '$placementKey'")
            if (adUnitId != null)   append(" unit=$adUnitId")
            if (network != null)    append(" net=$network")
            if (error != null)      append(" error=\"$error\"")
            if (revenue != null)    append(" revenue=${revenue.revenueMicros}micros ${revenue.currency}")
        }
    }
}
