package com.pribevia.ads.manager

import android.app.Activity
import android.content.Context

import com.pribevia.ads.AdNetwork
import com.pribevia.ads.adapter.AdNetworkAdapter
import com.pribevia.ads.adapter.AdNetworkRegistry
import com.pribevia.ads.contract.HdtRewardedAdContract
import com.pribevia.ads.engine.WaterfallEngine
import com.pribevia.ads.listener.HdtRewardedListener
import com.pribevia.ads.model.AdEventType
import com.pribevia.ads.model.AdOrigin
import com.pribevia.ads.model.AdOrigins
import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.model.AdStatus
import com.pribevia.ads.model.AdType
import com.pribevia.ads.model.HdtAdUnitConfig
import com.pribevia.ads.model.HdtRewardedAd
import com.pribevia.ads.model.WaterfallProgress
import com.pribevia.ads.revenue.RevenueReporter
import com.pribevia.ads.util.AdLogger
import com.pribevia.ads.util.HdtAdEvents
import com.pribevia.ads.util.MainThreadUtil

import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Rewarded / Rewarded-Interstitial Ad Manager backed by a small ad pool.
 *
 * [timeoutMs] fires [HdtRewardedListener.onTimeout] and calls [HdtRewardedListener.onRewardedFailedToLoad]
 * if the waterfall doesn't resolve in time.
 *
 * [FullScreenAdState.isAnyShowing] is set while [isShowing].
 *
 * [setMaxCached] sets how many ads are kept in the pool (at least 1).
 */
class RewardedAdManager(
    private val placementKey: String,
    private var adUnits: List<HdtAdUnitConfig> = emptyList(),
    internal val revenueReporter: RevenueReporter?,
    private var timeoutMs: Long = 30_000L,
    private val rewardedInterstitial: Boolean = false,
) {
    private val pool = ConcurrentLinkedDeque<CachedAd<HdtRewardedAdContract>>()

    /** Max ads to keep cached (default 1). */
    var maxCached: Int = 1
        private set

    private val isLoading = AtomicBoolean(false)
    internal val isShowing = AtomicBoolean(false)
    /** Listeners of loads that arrived while a waterfall was running; they hear its outcome. */
    private val pendingListeners = CopyOnWriteArrayList<HdtRewardedListener>()
    private var engine: WaterfallEngine<HdtRewardedAdContract>? = null

    // Pending timeout runnable
    private var timeoutRunnable: Runnable? = null

    // Diagnostic: the last successfully loaded ad unit (survives show / pool drained).
    private var lastAdUnitId: String? = null
    private var lastNetwork: AdNetwork? = null
    /**
     * Fixed at construction; it selects both the event type and the adapter factory used in
     * createAd.
     */
    private val adType = if (rewardedInterstitial) AdType.REWARDED_INTERSTITIAL else AdType.REWARDED

    private fun emit(
        type: AdEventType,
        error: String? = null,
        revenue: AdRevenueData? = null,
        origin: AdOrigin? = null,
    ) {
        // Diagnostic fields use the ad’s own origin when known, else the last loaded unit.
        // Never null unless nothing has ever loaded.
        val adUnit = origin?.adUnitId ?: lastAdUnitId
        val network = origin?.network ?: lastNetwork
        HdtAdEvents.emit(placementKey, adType, type, adUnit, network, error, revenue)
    }

    /**
     * True only when the front pooled ad reports itself loaded via
     * [HdtRewardedAdContract.isLoaded]. Expired entries are dropped first.
     */
    val isLoaded: Boolean
        get() {
            // Reading this property can shrink the pool.
            dropExpired()
            return pool.peekFirst()?.ad?.isLoaded == true
        }

    /** Number of ads currently in the pool (after dropping expired ones). */
    val cachedCount: Int
        get() {
            dropExpired()
            return pool.size
        }

    /** Current configured timeout in milliseconds (read-only). */
    val timeout: Long get() = timeoutMs

    fun setTimeout(ms: Long): RewardedAdManager {
        // The delay applies to the next load. A timeout already posted keeps its original delay,
        // but its log and error text read the new value.
        timeoutMs = ms
        return this
    }

    fun setAdUnits(ids: List<String>): RewardedAdManager {
        // Each id gets a default config. The engine reads adUnits when a load starts, so a
        // waterfall already running keeps its old list.
        adUnits = ids.map { HdtAdUnitConfig(it) }
        return this
    }

    /** Maximum cached ads in the pool (at least 1). */
    fun setMaxCached(max: Int): RewardedAdManager {
        // Values below 1 become 1, e.g. 0 or -3 gives 1. A pool already larger than the new limit
        // is not trimmed.
        maxCached = max.coerceAtLeast(1); return this
    }

    /**
     * Pre-fetches ads into the pool until [maxCached] is reached.
     * Call this early (e.g., app start / splash screen).
     */
    fun preload(context: Context, listener: HdtRewardedListener? = null) {
        dropExpired(listener)
        if (pool.size >= maxCached) {
            AdLogger.d("RewardedAdManager[$placementKey]: pool full (${pool.size}/$maxCached) — skip")
            // Notifies only when the front ad reports itself loaded; a full pool of unready ads
            // produces no callback.
            if (isLoaded) listener?.onRewardedLoaded()
            return
        }
        fillPool(context, listener)
    }

    fun load(context: Context, listener: HdtRewardedListener? = null) {
        dropExpired(listener)
        if (isLoaded) {
            listener?.onRewardedLoaded(); return
        }
        fillPool(context, listener)
    }

    fun loadAndShow(activity: Activity, listener: HdtRewardedListener? = null) {
        load(activity, object : HdtRewardedListener {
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

            // Wired into load(), so an ad already in the pool is shown at once.
            override fun onRewardedLoaded() = show(activity, listener)
            override fun onRewardedFailedToLoad(error: String) {
                listener?.onRewardedFailedToLoad(error)
            }
        })
    }

    private fun fillPool(context: Context, listener: HdtRewardedListener?) {
        // Only one waterfall runs at a time. A load or preload that arrives while one is running
        // waits for it, and its listener hears that waterfall's result.
        if (!isLoading.compareAndSet(false, true)) {
            AdLogger.d("RewardedAdManager[$placementKey]: already loading — waiting for it")
            listener?.let(pendingListeners::add); return
        }
        loadOne(context, listener)
    }

    private fun loadOne(context: Context, listener: HdtRewardedListener?) {
        emit(AdEventType.REQUEST)
        MainThreadUtil.runOnMain {
            listener?.onAdRequest(placementKey)
        }

        val newEngine = WaterfallEngine<HdtRewardedAdContract>(placementKey, adUnits)
        // Replaced on every attempt, so cancel() reaches only the most recent waterfall.
        engine = newEngine

        // Start load timeout
        timeoutRunnable = MainThreadUtil.postDelayed(timeoutMs) {
            // Acts only if the waterfall is still pending; success and exhaustion both clear
            // isLoading and cancel this runnable. It cancels the engine captured for this attempt,
            // not whichever engine is current when it fires.
            if (isLoading.get()) {
                AdLogger.w("RewardedAdManager[$placementKey]: load timed out after ${timeoutMs}ms")
                newEngine.cancel()
                isLoading.set(false)
                listener?.onTimeout(placementKey)
                listener?.onRewardedFailedToLoad("Timeout after ${timeoutMs}ms")
                releasePending { it.onRewardedFailedToLoad("Timeout after ${timeoutMs}ms") }
            }
        }

        newEngine.execute(
            factory = { unit ->
                val adapter: AdNetworkAdapter? = AdNetworkRegistry.getFirst()
                if (rewardedInterstitial) adapter?.createRewardedInterstitialAd(unit)
                else adapter?.createRewardedAd(unit)
            },
            loader = { ad, _, callback ->
                ad.load(context.applicationContext, object : HdtRewardedListener {
                    override fun onRewardedLoaded() = callback.onLoaded(ad)
                    override fun onRewardedFailedToLoad(error: String) = callback.onFailed(error)
                })
            },
            onProgress = { progress ->
                listener?.onWaterfallNext(progress)
            },
            onSuccess = { ad, progress ->
                // Cancel timeout on success
                cancelTimeout()
                isLoading.set(false)
                pool.addLast(CachedAd(ad))
                // Retain origin across show/pool drains for diagnostic fields.
                AdOrigins.remember(ad, progress.currentAdUnitId, progress.currentNetwork)
                lastAdUnitId = progress.currentAdUnitId
                lastNetwork = progress.currentNetwork
                AdLogger.i("RewardedAdManager[$placementKey]: ready (${progress.currentAdUnitId}) pool=${pool.size}/$maxCached")
                emit(AdEventType.LOADED)
                listener?.onRewardedLoaded(HdtRewardedAd(ad))
                releasePending { it.onRewardedLoaded(HdtRewardedAd(ad)) }

                if (pool.size < maxCached) fillPool(context, null)
            },
            onExhausted = { _ ->
                cancelTimeout()
                isLoading.set(false)
                AdLogger.w("RewardedAdManager[$placementKey]: all units exhausted")
                emit(AdEventType.FAILED_TO_LOAD, "All ad units failed")
                listener?.onWaterfallExhausted()
                listener?.onRewardedFailedToLoad("All ad units failed")
                releasePending { it.onRewardedFailedToLoad("All ad units failed") }
            },
        )
    }

    // ─── Show ─────────────────────────────────────────────────────────────────

    /**
     * Shows the next cached reward ad if one is available.
     *
     * Sets [isShowing] to true until the ad is dismissed or fails to show, so a
     * second show call is rejected with [HdtRewardedListener.onDuplicateShowPrevented].
     *
     * Also sets [FullScreenAdState.isAnyShowing] while the reward ad is in progress.
     *
     * Automatically replenishes the pool after the ad is dismissed.
     */
    fun show(activity: Activity, listener: HdtRewardedListener? = null) {
        if (isShowing.get()) {
            AdLogger.w("RewardedAdManager[$placementKey]: duplicate show prevented")
            listener?.onDuplicateShowPrevented()
            return
        }
        dropExpired(listener)
        // Only a pooled ad that reports itself loaded is shown.
        val rewarded = pool.peekFirst()?.ad
        if (rewarded != null && rewarded.isLoaded) {
            // The ad leaves the pool before it is shown, so a later show() or pollAd() cannot hand
            // it out again.
            pool.pollFirst()
            showContract(activity, rewarded, listener)
        } else {
            AdLogger.w("RewardedAdManager[$placementKey]: show called but no ad loaded")
            listener?.onRewardedFailedToShow("Ad not loaded")
        }
    }

    /**
     * Present a specific [HdtRewardedAd] handle obtained from [pollAd] / [peekAd].
     *
     * The handle’s [HdtRewardedAd.status] transitions to [AdStatus.AD_SHOWED] only when the
     * network’s [HdtRewardedListener.onRewardedShowed] fires, and to [AdStatus.AD_CLOSED]
     * on [HdtRewardedListener.onRewardedDismissed].
     */
    fun show(activity: Activity, ad: HdtRewardedAd, listener: HdtRewardedListener? = null) {
        // A handle from peekAd leaves the pool here, since an ad shows once.
        if (isShowing.get()) {
            AdLogger.w("RewardedAdManager[$placementKey]: duplicate show prevented")
            listener?.onDuplicateShowPrevented()
            return
        }
        val rewarded = ad.rewardedAd
        if (rewarded == null || !ad.isReady()) {
            AdLogger.w("RewardedAdManager[$placementKey]: show(handle) called but ad not loaded")
            listener?.onRewardedFailedToShow("Ad not loaded")
            return
        }
        pool.removeAll { it.ad === rewarded }
        showContract(activity, rewarded, listener, handle = ad)
    }

    private fun showContract(
        activity: Activity,
        rewarded: HdtRewardedAdContract,
        listener: HdtRewardedListener?,
        handle: HdtRewardedAd? = null,
    ) {
        // Both flags are set before the network show call, so a show() issued during presentation
        // is rejected as a duplicate.
        isShowing.set(true)
        FullScreenAdState.isAnyShowing.set(true)

        val origin = AdOrigins.of(rewarded)
        rewarded.show(activity, object : HdtRewardedListener {
            override fun onRewardedImpression() {
                emit(AdEventType.IMPRESSION, origin = origin); listener?.onRewardedImpression()
            }

            override fun onRewardedShowed() {
                // SDK confirmed the ad was actually presented — only now mark SHOWED.
                handle?.status = AdStatus.AD_SHOWED
                emit(AdEventType.SHOWED, origin = origin); listener?.onRewardedShowed()
            }

            override fun onRewardedFailedToShow(error: String) {
                // Failure clears both flags but does not refill the pool, unlike dismissal.
                isShowing.set(false); FullScreenAdState.isAnyShowing
                    .set(false); emit(
                    AdEventType.FAILED_TO_SHOW,
                    error,
                    origin = origin
                ); listener?.onRewardedFailedToShow(
                    error
                )
            }

            override fun onRewardedClicked() {
                emit(AdEventType.CLICKED, origin = origin); listener?.onRewardedClicked()
            }

            override fun onUserEarnedReward(type: String, amount: Int) {
                emit(
                    AdEventType.REWARD_EARNED,
                    origin = origin
                ); listener?.onUserEarnedReward(type, amount)
            }

            override fun onRewardedDismissed() {
                isShowing.set(false)
                FullScreenAdState.isAnyShowing.set(false)
                handle?.status = AdStatus.AD_CLOSED
                emit(AdEventType.DISMISSED, origin = origin)
                listener?.onRewardedDismissed()
                // Refills the pool with no listener. It passes the application context so the
                // pooled load holds no reference to the activity.
                preload(activity.applicationContext)
            }

            override fun onPaidEvent(data: AdRevenueData) {
                // Revenue goes to the reporter before the event is emitted and before the caller's
                // listener runs.
                revenueReporter?.onRevenue(data); emit(
                    AdEventType.PAID,
                    revenue = data,
                    origin = origin
                ); listener?.onPaidEvent(data)
            }
        })
    }

    // ─── Container accessors ──────────────────────────────────────────────────

    /** Removes and returns the next unexpired [HdtRewardedAd] from the pool, or null. */
    fun pollAd(): HdtRewardedAd? {
        dropExpired()
        val ad = pool.pollFirst() ?: return null
        AdLogger.d("RewardedAdManager[$placementKey]: ad handed to caller, pool=${pool.size}/$maxCached")
        // Wraps the pooled contract in a new handle; the pool keeps no link to it.
        return HdtRewardedAd(ad.ad)
    }

    /** Returns (without removing) the next unexpired [HdtRewardedAd] from the pool, or null. */
    fun peekAd(): HdtRewardedAd? {
        dropExpired()
        val ad = pool.peekFirst() ?: return null
        return HdtRewardedAd(ad.ad)
    }

    /**
     * Drops only from the head and stops at the first unexpired entry, so expired ads behind a
     * fresh one stay until they reach the front. The listener hears onAdExpired once per call,
     * however many were dropped.
     */
    private fun dropExpired(listener: HdtRewardedListener? = null) {
        var dropped = 0
        while (true) {
            val head = pool.peekFirst() ?: break
            if (!head.isExpired) break
            pool.pollFirst()
            dropped++
        }
        if (dropped > 0) {
            AdLogger.d("RewardedAdManager[$placementKey]: dropped $dropped expired ad(s), pool=${pool.size}")
            listener?.onAdExpired(placementKey)
        }
    }

    fun cancel() {
        // Stops loading only; pooled ads and an ad being shown are left untouched.
        engine?.cancel()
        cancelTimeout()
        isLoading.set(false)
    }

    /** Tells each waiting listener the running waterfall's outcome, once. */
    private fun releasePending(action: (HdtRewardedListener) -> Unit) {
        val waiting = pendingListeners.toList()
        pendingListeners.clear()
        waiting.forEach(action)
    }

    private fun cancelTimeout() {
        timeoutRunnable?.let { MainThreadUtil.cancel(it) }
        timeoutRunnable = null
    }
}
