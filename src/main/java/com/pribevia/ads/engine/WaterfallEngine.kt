/*
 * Loads one ad for a placement by trying its enabled ad units in order and stopping at the first
 * that loads. execute starts attempt, which builds an ad through factory and starts it through
 * loader. attempt moves to the next unit when the callback fails, the unit times out or factory
 * returns null. Each step is reported to WaterfallEventBus and onProgress. cancel stops the chain
 * and releases any unsettled ad through cleanup.
 */
package com.pribevia.ads.engine

import com.pribevia.ads.AdNetwork
import com.pribevia.ads.adapter.AdNetworkRegistry
import com.pribevia.ads.model.HdtAdUnitConfig
import com.pribevia.ads.model.WaterfallProgress
import com.pribevia.ads.model.WaterfallStatus
import com.pribevia.ads.util.AdLogger
import com.pribevia.ads.util.MainThreadUtil
import com.pribevia.ads.util.WaterfallEventBus
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Default per-unit wait: a unit that neither loads nor fails within 7,000 ms is treated as failed.
 */
const val UNIT_TIMEOUT_MS = 7_000L

internal class WaterfallEngine<T : Any>(
    private val placementKey: String,
    private val adUnits: List<HdtAdUnitConfig>,
    private val unitTimeoutMs: Long = UNIT_TIMEOUT_MS
) {

    /**
     * Once set, every later attempt, timeout and callback returns without acting, so no further
     * units start.
     */
    private val cancelled = AtomicBoolean(false)
    /**
     * Ids of skipped, failed or timed-out units, in order; progress events and onExhausted receive
     * copies.
     */
    private val failedUnits = mutableListOf<String>()

    /**
     * The pending timeout of the unit being loaded, cancelled once that unit settles.
     */
    private var unitTimeout: Runnable? = null

    /**
     * The loading ad and its settle flag, kept so cancel can release it; both are nulled once the
     * unit settles.
     */
    @Volatile private var inFlightAd: T? = null
    @Volatile private var inFlightSettled: AtomicBoolean? = null
    @Volatile private var cleanupFn: ((T) -> Unit)? = null

    fun execute(
        factory: (HdtAdUnitConfig) -> T?,
        loader: (ad: T, unitIndex: Int, callback: WaterfallCallback<T>) -> Unit,
        onProgress: (WaterfallProgress) -> Unit = {},
        onSuccess: (ad: T, progress: WaterfallProgress) -> Unit,
        onExhausted: (failedUnits: List<String>) -> Unit,
        cleanup: (T) -> Unit = {}
    ) {
        // Stored before any load starts so that a cancel during the first unit can still release
        // its ad.
        cleanupFn = cleanup
        val enabled = adUnits.filter { it.enabled }
        // With no enabled units, onExhausted gets an empty list and no WaterfallEventBus event is
        // emitted.
        if (enabled.isEmpty()) {
            AdLogger.w("WaterfallEngine[$placementKey]: no enabled ad units")
            MainThreadUtil.runOnMain { onExhausted(emptyList()) }
            return
        }
        attempt(enabled, 0, factory, loader, onProgress, onSuccess, onExhausted, cleanup)
    }

    fun cancel() {
        cancelled.set(true)
        cancelUnitTimeout()
        val ad = inFlightAd
        val settled = inFlightSettled
        clearInFlight()
        // The ad is released only if no load result or timeout settled it first; winning
        // compareAndSet also makes any later callback for it return early.
        if (ad != null && settled?.compareAndSet(false, true) == true) {
            AdLogger.d("WaterfallEngine[$placementKey]: cancelled — releasing the in-flight ad")
            cleanupFn?.invoke(ad)
        }
        AdLogger.d("WaterfallEngine[$placementKey]: cancelled")
    }

    /**
     * Tries units[index]; the next unit is started from the failure callback or the timeout, so
     * the chain advances one unit at a time.
     */
    private fun attempt(
        units: List<HdtAdUnitConfig>,
        index: Int,
        factory: (HdtAdUnitConfig) -> T?,
        loader: (ad: T, unitIndex: Int, callback: WaterfallCallback<T>) -> Unit,
        onProgress: (WaterfallProgress) -> Unit,
        onSuccess: (ad: T, progress: WaterfallProgress) -> Unit,
        onExhausted: (failedUnits: List<String>) -> Unit,
        cleanup: (T) -> Unit
    ) {
        // A cancel between units stops here, before any factory call or event.
        if (cancelled.get()) return

        // EXHAUSTED reports the last unit's index, e.g. 3 units give currentIndex 2.
        if (index >= units.size) {
            AdLogger.w("WaterfallEngine[$placementKey]: exhausted after $index units")
            val snapshot = failedUnits.toList()
            if (units.isNotEmpty()) {
                val last = units.last()
                WaterfallEventBus.emit(
                    WaterfallProgress(
                        placementKey = placementKey,
                        currentIndex = index - 1,
                        totalUnits = units.size,
                        currentAdUnitId = last.adUnitId,
                        currentNetwork = registeredNetwork(),
                        failedUnits = snapshot,
                        status = WaterfallStatus.EXHAUSTED
                    )
                )
            }
            MainThreadUtil.runOnMain { onExhausted(snapshot) }
            return
        }

        val unit = units[index]
        val ad = factory(unit)

        // A unit with no ad is recorded as failed and skipped at once, with no LOADING or FAILED
        // event; e.g. with units A, B, C and no ad for A, B starts loading with failedUnits [A].
        if (ad == null) {
            AdLogger.d("WaterfallEngine[$placementKey]: no adapter for ${unit.adUnitId} — skip")
            failedUnits.add(unit.adUnitId)
            attempt(units, index + 1, factory, loader, onProgress, onSuccess, onExhausted, cleanup)
            return
        }

        val progress = WaterfallProgress(
            placementKey = placementKey,
            currentIndex = index,
            totalUnits = units.size,
            currentAdUnitId = unit.adUnitId,
            currentNetwork = registeredNetwork(),
            failedUnits = failedUnits.toList(),
            status = WaterfallStatus.LOADING
        )

        AdLogger.d(
            "WaterfallEngine[$placementKey]: trying [$index/${units.size}] ${unit.adUnitId}"
        )

        WaterfallEventBus.emit(progress)
        MainThreadUtil.runOnMain { onProgress(progress) }

        // Only the first of load result, timeout or cancel may settle this unit.
        val settled = AtomicBoolean(false)
        inFlightAd = ad
        inFlightSettled = settled

        // On timeout the ad is cleaned up and the unit counted as failed before the next is tried;
        // unlike onFailed, this path calls onProgress directly.
        unitTimeout = MainThreadUtil.postDelayed(unitTimeoutMs) {
            if (cancelled.get() || !settled.compareAndSet(false, true)) return@postDelayed
            clearInFlight()
            AdLogger.w("WaterfallEngine[$placementKey]: unit[${unit.adUnitId}] silent for ${unitTimeoutMs}ms — next")
            cleanup(ad)
            failedUnits.add(unit.adUnitId)
            val timed = progress.copy(status = WaterfallStatus.FAILED)
            WaterfallEventBus.emit(timed)
            onProgress(timed)
            attempt(units, index + 1, factory, loader, onProgress, onSuccess, onExhausted, cleanup)
        }

        // onSuccess receives the ad passed to onLoaded, not the one factory built.
        loader(ad, index, object : WaterfallCallback<T> {
            override fun onLoaded(ad: T) {
                if (cancelled.get() || !settled.compareAndSet(false, true)) return
                // Clearing in-flight state first keeps a later cancel from releasing an ad already
                // handed to onSuccess.
                clearInFlight()
                cancelUnitTimeout()
                val success = progress.copy(status = WaterfallStatus.SUCCESS)
                AdLogger.i("WaterfallEngine[$placementKey]: loaded ${unit.adUnitId}")
                WaterfallEventBus.emit(success)
                MainThreadUtil.runOnMain { onSuccess(ad, success) }
            }
            override fun onFailed(error: String) {
                if (cancelled.get() || !settled.compareAndSet(false, true)) return
                clearInFlight()
                cancelUnitTimeout()
                AdLogger.w("WaterfallEngine[$placementKey]: unit[${unit.adUnitId}] failed: $error")
                failedUnits.add(unit.adUnitId)
                val failed = progress.copy(status = WaterfallStatus.FAILED)
                WaterfallEventBus.emit(failed)
                MainThreadUtil.runOnMain { onProgress(failed) }
                attempt(
                    units, index + 1,
                    factory, loader,
                    onProgress, onSuccess, onExhausted, cleanup
                )
            }
        })
    }

    private fun clearInFlight() {
        inFlightAd = null
        inFlightSettled = null
    }

    private fun cancelUnitTimeout() {
        unitTimeout?.let { MainThreadUtil.cancel(it) }
        unitTimeout = null
    }

    /**
     * Progress events name the network of the registry's first entry, falling back to ADMOB,
     * whatever the unit.
     */
    private fun registeredNetwork(): AdNetwork =
        AdNetworkRegistry.getFirst()?.network ?: AdNetwork.ADMOB
}
