package com.pribevia.ads.debug

import android.util.Log
import com.pribevia.ads.HdtAds
import com.pribevia.ads.util.AdLogger
import com.pribevia.ads.util.WaterfallEventBus

/**
 * Central diagnostic hub for the HdtAds SDK.
 *
 * Manages debug mode and provides human-readable state dumps.
 */
public object AdsDebugger {

    private const val TAG = "AdsDebugger"

    // ── Debug mode ────────────────────────────────────────────────────────────

    /** Enable verbose SDK logging. */
    public fun enable() {
        AdLogger.isDebug = true
        Log.i(TAG, "AdsDebugger: debug mode ON")
    }

    /** Disable verbose SDK logging. */
    public fun disable() {
        AdLogger.isDebug = false
    }

    // ── Dump helpers ──────────────────────────────────────────────────────────

    /**
     * Prints a structured summary of the current SDK state to Logcat
     * (via android.util.Log directly, bypassing AdLogger).
     */
    public fun dump() {
        Log.i(TAG, dumpToString())
    }

    /** Returns the debug report as a String. */
    public fun dumpToString(): String = buildString {
        appendLine(sdkStatus().toString())
        // queueStatus trims its trailing newline, so this appendLine ends the section with exactly
        // one line break.
        appendLine(queueStatus())
        val wf = waterfallLog()
        if (wf.isNotEmpty()) {
            appendLine("── Waterfall Log (last ${wf.size} events) ────────────")
            // At most the 20 newest entries are printed, while the header shows the full size of
            // the filtered log.
            wf.takeLast(20).forEach { entry ->
                appendLine("  [${entry.status}] ${entry.placementKey} → ${entry.adUnitId} (${entry.network})")
            }
            appendLine("──────────────────────────────────────────────────")
        }
        appendLine("── Recent Log Entries (last 20) ──────────────────")
        AdLogger.recentEntries().takeLast(20).forEach { e ->
            appendLine("  [${e.level}] ${e.tag}: ${e.msg}")
        }
        appendLine("──────────────────────────────────────────────────")
    }

    /** Returns the structured SDK state snapshot. */
    public fun sdkStatus(): SdkStatusReport = SdkStatusReport(
        initialized     = HdtAds.isInitialized,
        debug           = AdLogger.isDebug,
        registeredNetworks = HdtAds.registeredNetworks(),
        revenueReporterAttached = HdtAds.config?.hasRevenueReporter() ?: false,
        logEntriesCount = AdLogger.recentEntries().size
    )

    /** Returns the waterfall log from [WaterfallEventBus], optionally limited to one placement. */
    public fun waterfallLog(placementKey: String? = null): List<WaterfallLogEntry> {
        // A null placementKey keeps every entry; otherwise only exact key matches remain.
        return WaterfallEventBus.recentEntries()
            .filter { placementKey == null || it.progress.placementKey == placementKey }
            .map { entry ->
                WaterfallLogEntry(
                    timestamp    = entry.timestamp,
                    placementKey = entry.progress.placementKey,
                    adUnitId     = entry.progress.currentAdUnitId,
                    network      = entry.progress.currentNetwork,
                    status       = entry.progress.status,
                    failedUnits  = entry.progress.failedUnits
                )
            }
    }

    /**
     * Returns a status dump of all preloaded placements, read by reflection from the
     * optional `sdk-preload` module. Returns a descriptive message when it is not available.
     */
    public fun preloadStatus(): String = runCatching {
        // Any failure here, including a missing class, missing method, failed cast or an exception
        // thrown inside statusAll, returns the same classpath message.
        val clazz    = Class.forName("com.pribevia.ads.preload.HdtPreload")
        val method   = clazz.getMethod("statusAll")
        // A Kotlin object exposes its singleton as the static INSTANCE field, so get takes null as
        // the receiver.
        val instance = clazz.getField("INSTANCE").get(null)
        @Suppress("UNCHECKED_CAST")
        val map = method.invoke(instance) as Map<String, Any>
        buildString {
            appendLine("── Preload Status ────────────────────────────────")
            map.forEach { (key, status) -> appendLine("  $key → $status") }
            appendLine("──────────────────────────────────────────────────")
        }
    }.getOrElse { "sdk-preload not on classpath — include ':sdk-preload' to see preload status" }

    /**
     * Returns the live preload buffer depth for every configured placement
     * (full-screen queues + native pools) via the optional `sdk-preload` module.
     */
    public fun queueStatus(): String = runCatching {
        // If either class is absent, the whole section falls back, so full-screen queues are not
        // shown on their own.
        val full = reflectSummary("com.pribevia.ads.preload.HdtPreload", "queueSummary")
        val native = reflectSummary("com.pribevia.ads.preload.HdtNativePreload", "bufferCountsAll")
        buildString {
            appendLine("── Queue / Pool ──────────────────────────────────")
            // The placeholder appears only when both maps are empty.
            if (full.isEmpty() && native.isEmpty()) appendLine("  (no preload placements configured)")
            full.forEach { (key, v) -> appendLine("  [full-screen] $key → queue=$v") }
            native.forEach { (key, v) -> appendLine("  [native]      $key → pool=$v") }
            appendLine("──────────────────────────────────────────────────")
        }.trimEnd()
    }.getOrElse { "sdk-preload not on classpath — include ':sdk-preload' to see queue status" }

    /** Calls [method] on the Kotlin object [className] and returns its String map. */
    private fun reflectSummary(className: String, method: String): Map<String, String> {
        // Reflection errors are not caught here; they propagate to the caller's runCatching.
        val clazz = Class.forName(className)
        val instance = clazz.getField("INSTANCE").get(null)
        @Suppress("UNCHECKED_CAST")
        return clazz.getMethod(method).invoke(instance) as Map<String, String>
    }

    /** Clears the waterfall history from [WaterfallEventBus]. */
    public fun clearWaterfallLog() {
        WaterfallEventBus.clear()
    }
}
