/*
 * Describes one preload candidate's placement, ad type, unit IDs and config, with an atomic
 * attempt state that the mark methods set and an atomic retry count.
 */
package com.pribevia.ads.preload

import com.pribevia.ads.model.AdType
import com.pribevia.ads.model.PreloadConfig
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
 * Internal representation of a preload candidate.
 */
data class PreloadEntry(
    val placementKey: String,
    val adType: AdType,
    val adUnitIds: List<String>,
    val config: PreloadConfig,
) {
    /** Tracks the state of the current load attempt. */
    val attemptState: AtomicReference<PreloadState> = AtomicReference(PreloadState.IDLE)
    /**
     * Both atomics are declared in the class body, so they stay outside equals, hashCode and copy,
     * and a copied entry restarts at IDLE with zero retries.
     */
    val retryCount: AtomicInteger = AtomicInteger(0)

    fun markLoading() = attemptState.set(PreloadState.LOADING)
    fun markSettled() = attemptState.set(PreloadState.IDLE)
    fun markFailed() = attemptState.set(PreloadState.FAILED)
}
