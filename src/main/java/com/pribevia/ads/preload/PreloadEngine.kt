/*
 * Keeps a registry of ad placements and drives per-type managers from HdtAds so that each
 * placement's queue is filled ahead of time. configure must run before warmUp for a key, or warmUp
 * only logs a warning. warmUp skips placements that are already loading or full, marks the entry
 * LOADING and starts a load whose listener marks the entry settled, or retries through
 * onLoadFailed until the retry budget is spent. Status and queue queries ask the manager for its
 * cached count first and fall back to the entry's own attempt state, so a filled queue reads as
 * READY whatever the attempt state says.
 */
package com.pribevia.ads.preload

import android.content.Context
import com.pribevia.ads.HdtAds
import com.pribevia.ads.listener.HdtBannerListener
import com.pribevia.ads.listener.HdtInterstitialListener
import com.pribevia.ads.listener.HdtRewardedListener
import com.pribevia.ads.model.AdType
import com.pribevia.ads.model.PreloadConfig
import com.pribevia.ads.util.AdLogger
import com.pribevia.ads.util.MainThreadUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * Preload Engine — pre-warms ad slots so they are ready before you need them.
 *
 * ```kotlin
 * val engine = PreloadEngine()
 * engine
 *     .configure("main_interstitial", AdType.INTERSTITIAL,
 *         listOf("ca-app-pub-xxx/net_1", "ca-app-pub-xxx/house_1"),
 *         PreloadConfig(maxCached = 1))
 *     .configure("home_rewarded", AdType.REWARDED_INTERSTITIAL,
 *         listOf("ca-app-pub-xxx/house_rvi"),
 *         PreloadConfig(maxCached = 3))
 *     .warmUpAll(context)
 *
 * // Later — queue is ready:
 * engine.hasReady("main_interstitial") → true
 * ```
 */
open class PreloadEngine {

    /**
     * Placement key to its entry; the map is concurrent because listener callbacks and delayed
     * retries may touch entries from other threads than the caller's.
     */
    private val entries = ConcurrentHashMap<String, PreloadEntry>()
    /**
     * Per-placement callback lists, drained in full by notifyCallbacks on the first successful
     * load.
     */
    private val callbacks = ConcurrentHashMap<String, MutableList<() -> Unit>>()

    /**
     * Register a placement for preloading.
     */
    fun configure(
        placementKey: String,
        adType: AdType,
        adUnitIds: List<String>,
        config: PreloadConfig = PreloadConfig(),
    ): PreloadEngine {
        // A second configure for the same key replaces the entry object, dropping its state, while
        // listeners from earlier loads still hold the old object.
        entries[placementKey] = PreloadEntry(
            placementKey = placementKey,
            adType = adType,
            adUnitIds = adUnitIds,
            config = config,
        )
        AdLogger.d("PreloadEngine: configured '$placementKey' ($adType, maxCached=${config.maxCached})")
        // Returning the engine lets configure calls be chained and end in warmUpAll.
        return this
    }

    /**
     * Preload ALL configured placements.
     * Entries are sorted by priority ordinal (lowest first).
     */
    fun warmUpAll(context: Context) {
        // A lower priority ordinal warms first; entries with equal priority follow the map's
        // iteration order, which ConcurrentHashMap does not fix.
        entries.values
            .sortedBy { it.config.priority.ordinal }
            .forEach { warmUp(it.placementKey, context) }
    }

    /**
     * Preload a single placement.
     */
    fun warmUp(placementKey: String, context: Context) {
        // An unknown key logs a warning and returns without touching any manager.
        val entry = entries[placementKey] ?: run {
            AdLogger.w("PreloadEngine: '$placementKey' not configured — call configure() first")
            return
        }

        // If already loading, skip
        if (entry.attemptState.get() == PreloadState.LOADING) return

        // If queue is full, skip
        if (managerCount(entry) >= entry.config.maxCached) return

        // Reaching here means no load is running and the queue has room; with maxCached = 2 and
        // one cached ad, 1 < 2, so a load starts.
        entry.markLoading()
        loadForEntry(entry, context)
    }

    /**
     * Check if a placement has a ready ad.
     */
    fun hasReady(placementKey: String): Boolean =
        entries[placementKey]?.let { managerCount(it) > 0 } ?: false

    /**
     * Get the current state of a preload entry.
     */
    fun status(placementKey: String): PreloadState =
        entries[placementKey]?.let { stateOf(it) } ?: PreloadState.IDLE

    /**
     * Get status of ALL entries — useful for monitoring/debug UI.
     */
    fun statusAll(): Map<String, PreloadState> =
        entries.mapValues { stateOf(it.value) }

    /**
     * Get queue depth for a placement (how many cached ads are waiting).
     */
    fun queueCount(placementKey: String): Int =
        entries[placementKey]?.let { managerCount(it) } ?: 0

    /**
     * Get queue depths for all entries.
     */
    fun queueSummary(): Map<String, String> =
        entries.mapValues { (_, entry) ->
            val actual = managerCount(entry)
            "$actual/${entry.config.maxCached} (${stateOf(entry)})"
        }

    /**
     * Map placement → the actual manager's cached count.
     */
    private fun managerCount(entry: PreloadEntry): Int = when (entry.adType) {
        // Looks up the manager by placement key alone; types without a branch report 0, so they
        // never count as READY.
        AdType.INTERSTITIAL -> HdtAds.interstitial(entry.placementKey).cachedCount
        AdType.REWARDED -> HdtAds.rewarded(entry.placementKey).cachedCount
        AdType.REWARDED_INTERSTITIAL -> HdtAds.rewardedInterstitial(entry.placementKey).cachedCount
        AdType.APP_OPEN -> HdtAds.appOpen(entry.placementKey).cachedCount
        AdType.BANNER -> HdtAds.banner(entry.placementKey).cachedCount
        else -> 0
    }

    /**
     * Resolve state from actual manager queue — the manager IS the truth.
     */
    private fun stateOf(entry: PreloadEntry): PreloadState =
        if (managerCount(entry) > 0) PreloadState.READY else entry.attemptState.get()

    /**
     * Entered from warmUp and again from delayed retries; a retry calls this directly, skipping
     * warmUp's loading and queue-full checks.
     */
    private fun loadForEntry(entry: PreloadEntry, context: Context) {
        AdLogger.d("PreloadEngine: loading '${entry.placementKey}' (${entry.adType})")

        when (entry.adType) {
            AdType.INTERSTITIAL -> {
                // The manager's cap is set from the entry's config on every load, so a later
                // configure with a new maxCached takes effect on the next load.
                HdtAds.interstitial(entry.placementKey, entry.adUnitIds)
                    .setMaxCached(entry.config.maxCached)
                    .preload(context, object : HdtInterstitialListener {
                        override fun onInterstitialLoaded() {
                            // Settling before notifying means a callback that calls status sees
                            // the new state.
                            entry.markSettled()
                            AdLogger.i("PreloadEngine: '${entry.placementKey}' READY (queue=1/${entry.config.maxCached})")
                            notifyCallbacks(entry.placementKey)
                        }
                        override fun onInterstitialFailedToLoad(error: String) {
                            onLoadFailed(entry, context, error)
                        }
                        override fun onTimeout(placementKey: String) {
                            onLoadFailed(entry, context, "timeout")
                        }
                    })
            }
            AdType.REWARDED, AdType.REWARDED_INTERSTITIAL -> {
                // Rewarded and rewarded-interstitial share HdtRewardedListener, so only the
                // manager differs between them.
                val mgr = if (entry.adType == AdType.REWARDED_INTERSTITIAL) {
                    HdtAds.rewardedInterstitial(entry.placementKey, entry.adUnitIds)
                } else {
                    HdtAds.rewarded(entry.placementKey, entry.adUnitIds)
                }
                mgr.setMaxCached(entry.config.maxCached)
                    .preload(context, object : HdtRewardedListener {
                        override fun onRewardedLoaded() {
                            entry.markSettled()
                            AdLogger.i("PreloadEngine: '${entry.placementKey}' READY (queue=1/${entry.config.maxCached})")
                            notifyCallbacks(entry.placementKey)
                        }
                        override fun onRewardedFailedToLoad(error: String) {
                            onLoadFailed(entry, context, error)
                        }
                        override fun onTimeout(placementKey: String) {
                            onLoadFailed(entry, context, "timeout")
                        }
                    })
            }
            AdType.APP_OPEN -> {
                // No listener here, so the attempt is settled right after starting the preload
                HdtAds.appOpen(entry.placementKey, entry.adUnitIds)
                    .setMaxCached(entry.config.maxCached)
                    .preload(context)
                // READY for this type can then come only from the manager's cachedCount in
                // stateOf.
                entry.markSettled()
            }
            AdType.BANNER -> {
                // The banner path sets no cap on the manager and has no timeout callback, so only
                // a load or a load failure settles it.
                val banner = HdtAds.banner(entry.placementKey, entry.adUnitIds)
                banner.preload(context, entry.config.bannerConfig, object : HdtBannerListener {
                    override fun onBannerLoaded() {
                        entry.markSettled()
                        AdLogger.i("PreloadEngine: '${entry.placementKey}' READY (banner)")
                        notifyCallbacks(entry.placementKey)
                    }
                    override fun onBannerFailedToLoad(error: String) {
                        onLoadFailed(entry, context, error)
                    }
                })
            }
            else -> AdLogger.w("PreloadEngine: AdType ${entry.adType} not supported for preload queue")
        }
    }

    private fun onLoadFailed(entry: PreloadEntry, context: Context, error: String) {
        // getAndIncrement returns the count before this failure; with retryCount = 2, the first
        // two failures see 0 and 1 and retry, and the third sees 2 and marks the entry failed.
        val retries = entry.retryCount.getAndIncrement()
        if (retries < entry.config.retryCount) {
            AdLogger.w("PreloadEngine: '${entry.placementKey}' failed ($error) — retry ${retries + 1}/${entry.config.retryCount}")
            // The entry stays LOADING during the 2000 ms wait, so warmUp calls in that window
            // return early.
            MainThreadUtil.postDelayed(2000L) { loadForEntry(entry, context) }
        } else {
            entry.markFailed()
            AdLogger.e("PreloadEngine: '${entry.placementKey}' failed after all retries: $error")
        }
    }

    private fun notifyCallbacks(placementKey: String) {
        // Removing the list before running it means each callback fires once, even if loads finish
        // again later; every callback runs on the main thread.
        callbacks.remove(placementKey)?.forEach { cb -> MainThreadUtil.runOnMain(cb) }
    }

    /**
     * Returns a copy, so callers can iterate without seeing later configure calls.
     */
    internal fun getEntries(): Map<String, PreloadEntry> = entries.toMap()
}

/** The process-wide [PreloadEngine] that the library and AdsDebugger use. */
object HdtPreload : PreloadEngine()
