/*
 * Immutable snapshot of one placement's waterfall: current index, unit and network, failed unit
 * ids, status.
 */
package com.pribevia.ads.model

import com.pribevia.ads.AdNetwork

data class WaterfallProgress(
    val placementKey: String,
    val currentIndex: Int,
    val totalUnits: Int,
    val currentAdUnitId: String,
    val currentNetwork: AdNetwork,
    val failedUnits: List<String>,
    val status: WaterfallStatus
)
