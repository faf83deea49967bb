/*
 * Records one step of an ad waterfall traversal as a value, with computed flags that classify its
 * status.
 */
package com.pribevia.ads.debug

import com.pribevia.ads.AdNetwork
import com.pribevia.ads.model.WaterfallStatus

/**
 * A single log entry in the waterfall traversal history.
 */
data class WaterfallLogEntry(
    val timestamp: Long,
    val placementKey: String,
    val adUnitId: String,
    val network: AdNetwork,
    val status: WaterfallStatus,
    val failedUnits: List<String>
) {
    val isSuccess: Boolean get() = status == WaterfallStatus.SUCCESS
    /**
     * FAILED and EXHAUSTED both count as failure; any other status that isn't SUCCESS leaves both
     * flags false.
     */
    val isFailed: Boolean get() = status == WaterfallStatus.FAILED || status == WaterfallStatus.EXHAUSTED
}
