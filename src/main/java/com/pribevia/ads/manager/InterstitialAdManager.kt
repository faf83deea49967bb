package com.pribevia.ads.manager

import android.app.Activity
import android.content.Context
import com.pribevia.ads.AdNetwork
import com.pribevia.ads.adapter.AdNetworkRegistry
import com.pribevia.ads.contract.HdtInterstitialAdContract
import com.pribevia.ads.engine.WaterfallEngine
import com.pribevia.ads.listener.HdtInterstitialListener
import com.pribevia.ads.model.AdEventType
import com.pribevia.ads.model.AdOrigin
import com.pribevia.ads.model.AdOrigins
import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.model.AdStatus
import com.pribevia.ads.model.AdType
import com.pribevia.ads.model.HdtAdUnitConfig
import com.pribevia.ads.model.HdtInterstitialAd
import com.pribevia.ads.model.WaterfallProgress
import com.pribevia.ads.revenue.RevenueReporter
import com.pribevia.ads.util.AdLogger
import com.pribevia.ads.util.AdPrefs
import com.pribevia.ads.util.HdtAdEvents
import com.pribevia.ads.util.MainThreadUtil
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Manages a pool of interstitial ads for a single placement.
 *
 * Usage:
 * ```kotlin
 * val interstitialManager = InterstitialAdManager("level_complete", listOf("/ca-xxx/101")).apply {
 *     setMaxCached(2)   // keep up to 2 ads ready
 *     setMinInterval(5 * 60_000L)  // at least 5 min between shows
 * }
 * interstitialManager.preload(context)
 * interstitialManager.show(activity, listener)
 * ```
 */
class InterstitialAdManager(
    private val placementKey: String,
    private var adUnits: List<HdtAdUnitConfig> = emptyList(),
    private val revenueReporter: RevenueReporter?,
    private var timeoutMs: Long = 30_000L
) {
    private fun emit(
        type: AdEventType,
        error: String? = null,
        revenue: AdRevenueData? = null,
        origin: AdOrigin? = null
    ) {
        // Without an origin, events fall back to the most recently loaded unit, which may differ
        // from the ad being reported.
        HdtAdEvents.emit(
            placementKey, AdType.INTERSTITIAL, type,
            adUnitId = origin?.adUnitId ?: lastAdUnitId,
            network = origin?.network ?: lastNetwork,
            error = error, revenue = revenue
        )
    }

    /**
     * FIFO of ready ads: loads append at the tail, and show/pollAd/peekAd take from the head.
     * Expiry is only checked from the head, so an expired entry behind a live head stays until it
     * reaches the front.
     */
    private val pool = ConcurrentLinkedDeque<CachedAd<HdtInterstitialAdContract>>()
    private var maxCachedLimit: Int = 1

    private val isLoading = AtomicBoolean(false)
    private val isShowing = AtomicBoolean(false)
    /** Listeners of loads that arrived while a waterfall was running; they hear its outcome. */
    private val pendingListeners = CopyOnWriteArrayList<HdtInterstitialListener>()

    private var engine: WaterfallEngine<HdtInterstitialAdContract>? = null
    private var timeoutRunnable: Runnable? = null

    private var minIntervalMs = 0L
    private var globalMinIntervalMs = 0L
    private var lastShowTime = 0L
    private var showEveryN = 1
    private var callCount = 0

    // ── Config snapshot ────────────────────────────────────────────────────────
    val minInterval: Long get() = minIntervalMs
    val showFrequency: Int get() = showEveryN
    val timeout: Long get() = timeoutMs
    val globalMinInterval: Long get() = globalMinIntervalMs

    private var lastAdUnitId: String? = null
    private var lastNetwork: AdNetwork? = null

    fun setAdUnits(ids: List<String>): InterstitialAdManager {
        adUnits = ids.map { HdtAdUnitConfig(it) }; return this
    }

    fun setTimeout(ms: Long): InterstitialAdManager {
        timeoutMs = ms; return this
    }

    /** Maximum number of ready ads to keep in the pool. Defaults to 1. */
    fun setMaxCached(max: Int): InterstitialAdManager {
        // Clamped so the pool can always hold at least one ad. For example, setMaxCached(0) gives
        // 1.
        maxCachedLimit = maxOf(1, max); return this
    }

    /** Minimum milliseconds between consecutive shows. 0 = no restriction. */
    fun setMinInterval(ms: Long): InterstitialAdManager {
        minIntervalMs = ms; return this
    }

    /** Only show every Nth call to show(). Default 1 = show every call. */
    fun setShowFrequency(every: Int): InterstitialAdManager {
        // Values below 1 become 1, meaning every call shows.
        showEveryN = maxOf(1, every); return this
    }

    /** Minimum milliseconds since the last capped interstitial impression of any placement. 0 = no restriction. */
    fun setGlobalMinInterval(ms: Long): InterstitialAdManager {
        globalMinIntervalMs = ms; return this
    }

    /** True if there is at least one non-expired ready ad in the pool. */
    val isLoaded: Boolean
        get() {
            dropExpired()
            // Only the head is checked. A loaded ad further back does not make this true.
            return pool.peekFirst()?.ad?.isLoaded == true
        }

    /** Number of ready (non-expired) ads currently cached. */
    val cachedCount: Int
        get() {
            dropExpired(); return pool.size
        }

    /** Configured maximum number of ads the pool will hold. */
    val maxCached: Int get() = maxCachedLimit

    // ── Preload ────────────────────────────────────────────────────────────────

    /**
     * Start loading ads in the background until the pool is filled
     * or all units are exhausted. Safe to call multiple times.
     */
    fun preload(context: Context, listener: HdtInterstitialListener? = null) {
        dropExpired(listener)
        if (pool.size >= maxCached) {
            AdLogger.d("InterstitialAdManager[$placementKey]: pool full (${pool.size}/$maxCached) — skip")
            // A full pool still reports loaded, so callers waiting on preload get their callback.
            if (isLoaded) listener?.onInterstitialLoaded()
            return
        }
        fillPool(context, listener)
    }

    /**
     * Load ads until at least one is in the pool.
     * If already loaded, invokes [HdtInterstitialListener.onInterstitialLoaded] immediately.
     */
    fun load(context: Context, listener: HdtInterstitialListener? = null) {
        dropExpired(listener)
        if (isLoaded) {
            listener?.onInterstitialLoaded(); return
        }
        fillPool(context, listener)
    }

    /**
     * Load an ad and immediately show it when ready.
     * Load callbacks are forwarded to [listener]; the ad is shown once loaded.
     */
    fun loadAndShow(activity: Activity, listener: HdtInterstitialListener? = null) {
        load(activity, object : HdtInterstitialListener {
            override fun onAdRequest(placementKey: String) {
                listener?.onAdRequest(placementKey)
            }

            override fun onWaterfallNext(progress: WaterfallProgress) {
                listener?.onWaterfallNext(progress)
            }

            override fun onWaterfallExhausted() {
                listener?.onWaterfallExhausted()
            }

            override fun onTimeout(placementKey: String) {
                listener?.onTimeout(placementKey)
            }

            override fun onInterstitialLoaded() {
                // Loaded is turned into a show. The caller's listener receives show callbacks
                // instead of a load callback here.
                show(activity, listener)
            }

            override fun onInterstitialFailedToLoad(error: String) {
                listener?.onInterstitialFailedToLoad(error)
            }
        })
    }

    // ── Internal pool fill ─────────────────────────────────────────────────────

    private fun fillPool(context: Context, listener: HdtInterstitialListener?) {
        // Only one waterfall runs at a time. A call that loses this race waits for the running
        // one, and its listener gets that waterfall's loaded or failed callback.
        if (!isLoading.compareAndSet(false, true)) {
            AdLogger.d("InterstitialAdManager[$placementKey]: already loading — waiting for it")
            listener?.let(pendingListeners::add); return
        }
        loadOne(context, listener)
    }

    private fun loadOne(context: Context, listener: HdtInterstitialListener?) {
        emit(AdEventType.REQUEST)
        MainThreadUtil.runOnMain { listener?.onAdRequest(placementKey) }

        // Each load replaces engine, so cancel() only reaches the most recent waterfall.
        val newEngine = WaterfallEngine<HdtInterstitialAdContract>(placementKey, adUnits)
        engine = newEngine

        // The isLoading check keeps a late timeout silent: onLoaded and onExhausted cancel this
        // runnable and clear the flag first. On timeout the listener gets onTimeout followed by
        // onInterstitialFailedToLoad.
        timeoutRunnable = MainThreadUtil.postDelayed(timeoutMs) {
            if (isLoading.get()) {
                AdLogger.w("InterstitialAdManager[$placementKey]: load timed out after ${timeoutMs}ms")
                newEngine.cancel()
                isLoading.set(false)
                listener?.onTimeout(placementKey)
                listener?.onInterstitialFailedToLoad("Timeout after ${timeoutMs}ms")
                releasePending { it.onInterstitialFailedToLoad("Timeout after ${timeoutMs}ms") }
            }
        }

        // In onLoaded, isLoading is cleared before the refill so that fillPool's compareAndSet can
        // succeed. The refill passes a null listener, so the caller hears about the first ad only.
        // The ad is loaded with the application context, so the Activity is not held by the load.
        newEngine.execute(
            factory = { cfg -> AdNetworkRegistry.getFirst()?.createInterstitialAd(cfg) },
            loader = { ad, _, callback ->
                ad.load(context.applicationContext, object : HdtInterstitialListener {
                    override fun onInterstitialLoaded() = callback.onLoaded(ad)
                    override fun onInterstitialFailedToLoad(error: String) = callback.onFailed(error)
                })
            },
            onProgress = { listener?.onWaterfallNext(it) },
            onSuccess = { ad, progress ->
                cancelTimeout()
                isLoading.set(false)

                pool.addLast(CachedAd(ad))
                AdOrigins.remember(ad, progress.currentAdUnitId, progress.currentNetwork)
                lastAdUnitId = progress.currentAdUnitId
                lastNetwork = progress.currentNetwork
                AdLogger.i("InterstitialAdManager[$placementKey]: ready (${progress.currentAdUnitId}) pool=${pool.size}/$maxCached")

                emit(AdEventType.LOADED)
                listener?.onInterstitialLoaded(HdtInterstitialAd(ad))
                releasePending { it.onInterstitialLoaded(HdtInterstitialAd(ad)) }

                // Keep filling if pool not yet full
                if (pool.size < maxCached) fillPool(context, null)
            },
            onExhausted = { _ ->
                cancelTimeout()
                isLoading.set(false)
                AdLogger.w("InterstitialAdManager[$placementKey]: all units exhausted")
                emit(AdEventType.FAILED_TO_LOAD, "All ad units failed")
                listener?.onWaterfallExhausted()
                listener?.onInterstitialFailedToLoad("All ad units failed")
                releasePending { it.onInterstitialFailedToLoad("All ad units failed") }
            }
        )
    }

    // ── Show ───────────────────────────────────────────────────────────────────

    /**
     * Show the next ready ad from the pool.
     * Guarded against duplicate shows, frequency, and interval caps.
     * [countsTowardCap] controls whether the global interval cap applies and is updated.
     */
    @JvmOverloads
    fun show(activity: Activity, listener: HdtInterstitialListener? = null, countsTowardCap: Boolean = true) {
        if (isShowing.get()) {
            AdLogger.w("InterstitialAdManager[$placementKey]: duplicate show prevented")
            listener?.onDuplicateShowPrevented()
            return
        }
        dropExpired(listener)

        val ad = pool.peekFirst()?.ad
        if (ad == null || !ad.isLoaded) {
            AdLogger.w("InterstitialAdManager[$placementKey]: show called but no ad loaded")
            listener?.onInterstitialFailedToShow("Ad not loaded")
            return
        }

        // Frequency check
        if (showEveryN > 1) {
            // Counted only when an ad is ready and before the interval caps. With showEveryN = 3,
            // calls 1 and 2 are skipped and call 3 shows. If call 3 is then blocked by an interval
            // cap, the next show can only happen at call 6.
            callCount++
            if (callCount % showEveryN != 0) {
                AdLogger.d("InterstitialAdManager[$placementKey]: frequency skip (call=$callCount, every=$showEveryN)")
                // Skipped shows report onInterstitialDismissed, so callers can resume their flow
                // the same way as after a real show.
                MainThreadUtil.runOnMain { listener?.onInterstitialDismissed() }
                return
            }
        }

        // Local interval cap
        if (minIntervalMs > 0) {
            // lastShowTime starts at 0, so elapsed is huge and the first show always passes this
            // cap.
            val elapsed = System.currentTimeMillis() - lastShowTime
            if (elapsed < minIntervalMs) {
                AdLogger.d("InterstitialAdManager[$placementKey]: interval cap — ${minIntervalMs - elapsed}ms remaining")
                MainThreadUtil.runOnMain { listener?.onInterstitialDismissed() }
                return
            }
        }

        // Global interval cap shared across placements
        if (countsTowardCap && globalMinIntervalMs > 0) {
            val lastGlobalImp = AdPrefs.lastInterstitialImpressionAt(activity.applicationContext)
            val elapsedGlobal = System.currentTimeMillis() - lastGlobalImp
            // A stored value of 0 means no capped impression has been recorded, so the cap is not
            // applied.
            if (lastGlobalImp > 0 && elapsedGlobal < globalMinIntervalMs) {
                AdLogger.d("InterstitialAdManager[$placementKey]: global interval cap — ${globalMinIntervalMs - elapsedGlobal}ms remaining")
                MainThreadUtil.runOnMain { listener?.onInterstitialDismissed() }
                return
            }
        }

        // Consume from pool before showing
        pool.pollFirst()

        // The ad has already left the pool here. If the show fails, the ad is not offered again.
        showContract(activity, ad, listener, countsTowardCap = countsTowardCap)
    }

    /**
     * Show a specific [HdtInterstitialAd] handle. A handle from [peekAd] leaves the pool, since an
     * ad shows once; the manager will not show a second time while it is showing.
     */
    fun show(activity: Activity, ad: HdtInterstitialAd, listener: HdtInterstitialListener? = null) {
        if (isShowing.get()) {
            AdLogger.w("InterstitialAdManager[$placementKey]: duplicate show prevented")
            listener?.onDuplicateShowPrevented()
            return
        }
        val contract = ad.interstitialAd
        if (contract == null || !ad.isReady()) {
            AdLogger.w("InterstitialAdManager[$placementKey]: show(handle) called but ad not loaded")
            listener?.onInterstitialFailedToShow("Ad not loaded")
            return
        }
        // Frequency and interval caps are not checked on this path. countsTowardCap keeps its
        // default of true, so a successful show updates the shared impression time.
        pool.removeAll { it.ad === contract }
        showContract(activity, contract, listener, ad)
    }

    private fun showContract(
        activity: Activity,
        ad: HdtInterstitialAdContract,
        listener: HdtInterstitialListener?,
        handle: HdtInterstitialAd? = null,
        countsTowardCap: Boolean = true
    ) {
        // Set before ad.show so that a second show() call during the show is rejected. These flags
        // are cleared only on failed-to-show or dismissal.
        isShowing.set(true)
        FullScreenAdState.isAnyShowing.set(true)
        // Looked up once per shown ad, so its events carry this ad's unit and network even after
        // later loads change lastAdUnitId and lastNetwork.
        val origin = AdOrigins.of(ad)
        ad.show(activity, object : HdtInterstitialListener {
            override fun onInterstitialShowed() {
                // The interval is measured from actual display, not from the show() call.
                lastShowTime = System.currentTimeMillis()

                if (countsTowardCap) {
                    AdPrefs.setLastInterstitialImpressionAt(activity.applicationContext, lastShowTime)
                }

                handle?.status = AdStatus.AD_SHOWED
                emit(AdEventType.SHOWED, origin = origin)
                listener?.onInterstitialShowed()
            }

            override fun onInterstitialFailedToShow(error: String) {
                isShowing.set(false)
                FullScreenAdState.isAnyShowing.set(false)
                emit(AdEventType.FAILED_TO_SHOW, error, origin = origin)
                listener?.onInterstitialFailedToShow(error)
            }

            override fun onInterstitialImpression() {
                emit(AdEventType.IMPRESSION, origin = origin)
                listener?.onInterstitialImpression()
            }

            override fun onInterstitialClicked() {
                emit(AdEventType.CLICKED, origin = origin)
                listener?.onInterstitialClicked()
            }

            override fun onInterstitialDismissed() {
                isShowing.set(false)
                FullScreenAdState.isAnyShowing.set(false)
                handle?.status = AdStatus.AD_CLOSED
                emit(AdEventType.DISMISSED, origin = origin)
                listener?.onInterstitialDismissed()
                // Refills with the application context and no listener, so the dismissed Activity
                // is not kept and the caller gets no load callbacks.
                preload(activity.applicationContext) // refill pool after dismissal
            }

            override fun onPaidEvent(data: AdRevenueData) {
                revenueReporter?.onRevenue(data)
                emit(AdEventType.PAID, revenue = data, origin = origin)
                listener?.onPaidEvent(data)
            }
        })
    }

    // ── Pool access ───────────────────────────────────────────────────────────

    /**
     * Take the next ready ad handle and remove it from the pool.
     * Returns null if the pool is empty. Use this when the caller owns the show lifecycle.
     * Drops expired ads first; emits nothing (caller is responsible for show/listener).
     */
    fun pollAd(): HdtInterstitialAd? {
        dropExpired()
        val entry = pool.pollFirst() ?: return null
        AdLogger.d("InterstitialAdManager[$placementKey]: ad handed to caller, pool=${pool.size}/$maxCached")
        return HdtInterstitialAd(entry.ad)
    }

    /** Peek at the next ready handle without removing it. Null if pool is empty. */
    fun peekAd(): HdtInterstitialAd? {
        dropExpired()
        return pool.peekFirst()?.let { HdtInterstitialAd(it.ad) }
    }

    // ── Expiry ────────────────────────────────────────────────────────────────

    /**
     * Removes expired entries from the head of the pool so stale ads are
     * never shown. Notifies [HdtInterstitialListener.onAdExpired] once per call
     * that actually dropped something.
     */
    private fun dropExpired(listener: HdtInterstitialListener? = null) {
        var dropped = 0
        while (true) {
            val head = pool.peekFirst() ?: break
            if (!head.isExpired) break
            pool.pollFirst()
            dropped++
        }
        // One onAdExpired per call, however many ads were dropped.
        if (dropped == 0) return
        AdLogger.d("InterstitialAdManager[$placementKey]: dropped $dropped expired ad(s), pool=${pool.size}")
        listener?.onAdExpired(placementKey)
    }

    // ── Cancel ────────────────────────────────────────────────────────────────

    fun cancel() {
        // Stops loading only. Ads already pooled are kept, and no listener is notified.
        engine?.cancel()
        cancelTimeout(); isLoading.set(false)
    }

    /** Tells each waiting listener the running waterfall's outcome, once. */
    private fun releasePending(action: (HdtInterstitialListener) -> Unit) {
        val waiting = pendingListeners.toList()
        pendingListeners.clear()
        waiting.forEach(action)
    }

    private fun cancelTimeout() {
        timeoutRunnable?.let { MainThreadUtil.cancel(it) }
        timeoutRunnable = null
    }
}
