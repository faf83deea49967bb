/*
 * Keeps a first-in, first-out pool of loaded native ads for one placement. The pool is filled by
 * one waterfall at a time over the configured ad units, using the first registered network
 * adapter. preload, load, requestAds and consumeCachedAd can each start a load through
 * runWaterfall, gated by the isLoading flag; callers that arrive during a load wait in
 * pendingListeners and are answered when it settles. Each success appends one ad and starts
 * another load until maxCached is reached, and entries past the cache TTL are destroyed lazily
 * whenever the pool is read. Popped ads sit in consumed until destroyConsumedAd or invalidateCache
 * destroys them, and stateFlow mirrors the results for requestAds callers.
 */
package com.pribevia.ads.manager

import android.content.Context
import com.pribevia.ads.AdNetwork
import com.pribevia.ads.adapter.AdNetworkRegistry
import com.pribevia.ads.contract.HdtNativeAdContract
import com.pribevia.ads.engine.WaterfallEngine
import com.pribevia.ads.listener.HdtNativeListener
import com.pribevia.ads.model.AdEventType
import com.pribevia.ads.model.AdNativeState
import com.pribevia.ads.model.AdOrigin
import com.pribevia.ads.model.AdOrigins
import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.model.AdType
import com.pribevia.ads.model.HdtAdUnitConfig
import com.pribevia.ads.model.HdtNativeAdWrapper
import com.pribevia.ads.model.NativeAdParam
import com.pribevia.ads.revenue.RevenueReporter
import com.pribevia.ads.util.AdLogger
import com.pribevia.ads.util.HdtAdEvents
import com.pribevia.ads.util.MainThreadUtil
import java.util.IdentityHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Native ad load timeout. */
const val NATIVE_LOAD_TIMEOUT_MS = 15_000L

/**
 * Preconfigured-unit manager for native ads — a FIFO pool with background refill.
 *
 * - Keeps up to [maxCached] loaded ads; [consumeCachedAd] pops the oldest and
 *   triggers a background refill.
 * - In-flight de-dup (a single load at a time); overflow requests are queued.
 *
 * This returns an [HdtNativeAdWrapper] for the app to inflate however it chooses;
 * call [destroyConsumedAd] when finished with an ad you obtained via [consumeCachedAd].
 */
class NativeAdManager(
    private val placementKey: String,
    private var adUnits: List<HdtAdUnitConfig> = emptyList(),
    private val revenueReporter: RevenueReporter?,
) {

    /**
     * Pairs the network contract, which is destroyed on eviction, with the wrapper handed to the
     * app. loadedAt feeds isCacheExpired, so an ad loaded at time t counts as expired from t plus
     * 55 minutes onward.
     */
    private class PooledAd(
        val contract: HdtNativeAdContract,
        val wrapper: HdtNativeAdWrapper,
        val loadedAt: Long = System.currentTimeMillis(),
    ) {
        val isExpired: Boolean get() = isCacheExpired(loadedAt)
    }

    private val pool = ArrayDeque<PooledAd>()
    /**
     * Keyed by identity rather than equals, so each handed-out wrapper maps to its own contract.
     * This map owns those contracts until destroyConsumedAd or invalidateCache destroys them.
     */
    private val consumed = IdentityHashMap<HdtNativeAdWrapper, HdtNativeAdContract>()
    /**
     * True while a waterfall runs. compareAndSet(false, true) is the gate that lets exactly one
     * caller start runWaterfall.
     */
    private val isLoading = AtomicBoolean(false)

    /**
     * Never below 1 because setMaxCached clamps it. The refill chain in onSuccess stops once the
     * pool reaches this size.
     */
    private var maxCached = 1

    private var engine: WaterfallEngine<HdtNativeAdContract>? = null
    private var timeoutMs = NATIVE_LOAD_TIMEOUT_MS
    private var timeoutRunnable: Runnable? = null
    /**
     * Callers that arrived while a load was running. releasePending drains them, and the
     * copy-on-write list tolerates adds while it is being copied.
     */
    private val pendingListeners = CopyOnWriteArrayList<HdtNativeListener>()

    private val _state = MutableStateFlow<AdNativeState>(AdNativeState.Idle)
    val stateFlow: StateFlow<AdNativeState> = _state.asStateFlow()

    /**
     * Runs synchronously right after a new ad is appended to the pool, before the listeners hear
     * about it.
     */
    var onAdAddedToPool: ((HdtNativeAdWrapper) -> Unit)? = null
    /**
     * Runs on timeout or when every unit failed, not on cancel or invalidateCache.
     */
    var onAllAdsFailed: (() -> Unit)? = null

    /**
     * Each of these getters first evicts expired entries at the head, so it only reports live ads;
     * none of them removes anything else.
     */
    val cachedAd: HdtNativeAdWrapper?
        get() { dropExpired(); return pool.firstOrNull()?.wrapper }

    val cachedCount: Int
        get() { dropExpired(); return pool.size }

    val cachedAds: List<HdtNativeAdWrapper>
        get() { dropExpired(); return pool.map { it.wrapper } }

    val isLoadingNow: Boolean get() = isLoading.get()

    val isLoaded: Boolean get() { dropExpired(); return pool.isNotEmpty() }

    // region Configuration

    fun setAdUnits(ids: List<String>): NativeAdManager {
        adUnits = ids.map { HdtAdUnitConfig(it) }
        return this
    }

    /**
     * Values below 1 become 1, so setMaxCached(0) keeps one ad. Lowering the cap does not trim a
     * pool that is already larger.
     */
    fun setMaxCached(max: Int): NativeAdManager { maxCached = max.coerceAtLeast(1); return this }
    fun getMaxCached() = maxCached

    fun setTimeout(ms: Long): NativeAdManager { timeoutMs = ms; return this }
    fun getTimeout() = timeoutMs

    // endregion

    fun requestAds(context: Context, param: NativeAdParam = NativeAdParam.Request()) {
        // Ready publishes a caller-supplied ad straight to stateFlow without touching the pool.
        // Request serves from the pool unless the pool is empty or forceRefresh is set.
        when (param) {
            is NativeAdParam.Ready -> _state.value = AdNativeState.Loaded(param.nativeAd)
            is NativeAdParam.Request -> {
                val cached = cachedAd
                if (cached == null || param.forceRefresh) {
                    // This listener only writes stateFlow. If a load is already running it joins
                    // the pending queue and gets that load's result.
                    val callback: HdtNativeListener = stateListener()
                    if (param.forceRefresh) {
                        // invalidateCache clears isLoading, so the compareAndSet below normally
                        // wins. It also destroys pooled and consumed ads and fails every pending
                        // listener with "Load cancelled".
                        invalidateCache()
                    }
                    _state.value = AdNativeState.Loading
                    if (isLoading.compareAndSet(false, true)) {
                        runWaterfall(context.applicationContext, callback)
                    } else {
                        pendingListeners.add(callback)
                    }
                } else {
                    // Peeks at the head without popping it, so repeated requests keep showing the
                    // same ad.
                    _state.value = AdNativeState.Loaded(cached)
                }
            }
        }
    }

    fun preload(context: Context, listener: HdtNativeListener? = null) {
        // Passing the listener here lets it receive onAdExpired when stale entries were evicted.
        dropExpired(listener)

        // When the pool is full, the oldest ad is returned on the main thread without being
        // removed, and no load starts.
        if (pool.size >= maxCached) {
            pool.firstOrNull()?.wrapper?.let { ad ->
                MainThreadUtil.runOnMain { listener?.onNativeLoaded(ad) }
            }
            return
        }

        // A load is already running, so this caller waits for its result instead of starting a
        // second waterfall.
        if (!isLoading.compareAndSet(false, true)) {
            queue(listener)
            return
        }
        runWaterfall(context.applicationContext, listener)
    }

    fun load(context: Context, listener: HdtNativeListener) {
        // Unlike preload, load always discards the whole pool and every consumed ad first.
        invalidateCache()
        _state.value = AdNativeState.Loading
        // If the flag is already set, this returns without queuing the listener.
        if (!isLoading.compareAndSet(false, true)) return
        runWaterfall(context.applicationContext, listener)
    }

    private fun queue(listener: HdtNativeListener?) {
        // A null listener has nobody to notify, so it is not queued.
        if (listener == null) return
        pendingListeners.add(listener)
        AdLogger.d("NativeAdManager[$placementKey]: load in flight — listener queued")
    }

    /** Pops the oldest cached ad (triggers a background refill). Release it with [destroyConsumedAd]. */
    fun consumeCachedAd(context: Context): HdtNativeAdWrapper? {
        dropExpired()
        // Returns null on an empty pool before any refill is attempted.
        val entry = pool.removeFirstOrNull() ?: return null
        // Ownership of the contract moves to consumed so destroyConsumedAd can find it later by
        // its wrapper.
        consumed[entry.wrapper] = entry.contract
        // The refill passes no listener, so nothing is queued if a load is already running.
        if (pool.size < maxCached) preload(context, null)
        return entry.wrapper
    }

    /** Destroys an ad obtained from [consumeCachedAd]. */
    fun destroyConsumedAd(wrapper: HdtNativeAdWrapper) {
        // Wrappers that are unknown or already released are ignored, because remove returns null
        // for them.
        consumed.remove(wrapper)?.destroy()
    }

    /**
     * Full reset: cancels loading, destroys every pooled and consumed ad, fails pending listeners
     * and sets stateFlow back to Idle.
     */
    fun invalidateCache() {
        engine?.cancel(); engine = null
        cancelTimeout()
        pool.forEach { it.contract.destroy() }
        pool.clear()
        consumed.values.forEach { it.destroy() }
        consumed.clear()
        isLoading.set(false)
        releasePending("Load cancelled")
        _state.value = AdNativeState.Idle
    }

    /**
     * Stops the running load only; pooled and consumed ads survive and stateFlow keeps its current
     * value.
     */
    fun cancel() {
        engine?.cancel(); engine = null
        cancelTimeout()
        isLoading.set(false)
        releasePending("Load cancelled")
    }

    /** Mirrors load results into [stateFlow]. */
    private fun stateListener() = object : HdtNativeListener {
        override fun onNativeLoaded(nativeAd: HdtNativeAdWrapper) {
            _state.value = AdNativeState.Loaded(nativeAd)
        }
        override fun onNativeFailedToLoad(error: String) {
            _state.value = AdNativeState.Failed(error)
        }
    }

    /**
     * Precondition: the caller has already set isLoading to true. Timeout, success and exhaustion
     * each set it back to false.
     */
    private fun runWaterfall(appContext: Context, listener: HdtNativeListener?) {
        // Stops any previous engine before this one takes the engine field.
        engine?.cancel()
        cancelTimeout()

        emit(AdEventType.REQUEST)

        val newEngine = WaterfallEngine<HdtNativeAdContract>(placementKey, adUnits)
        engine = newEngine

        // Carries the wrapper from the adapter's onNativeLoaded to onSuccess, because the engine's
        // success callback only hands back the contract.
        val loadedWrapper = AtomicReference<HdtNativeAdWrapper?>(null)

        // If no unit succeeds within timeoutMs (15000 by default), the engine is cancelled. Both
        // the direct listener and every queued listener then get "Timeout after <ms>ms". onSuccess
        // and onExhausted cancel this runnable.
        timeoutRunnable = MainThreadUtil.postDelayed(timeoutMs) {
            timeoutRunnable = null
            AdLogger.w("NativeAdManager[$placementKey]: load timed out after ${timeoutMs}ms")
            newEngine.cancel()
            isLoading.set(false)
            val error = "Timeout after ${timeoutMs}ms"
            HdtAdEvents.emit(placementKey, AdType.NATIVE, AdEventType.FAILED_TO_LOAD, error = error)
            onAllAdsFailed?.invoke()
            listener?.onNativeFailedToLoad(error)
            releasePending(error)
        }

        newEngine.execute(
            factory = { unit -> AdNetworkRegistry.getFirst()?.createNativeAd(unit) },
            loader = { ad, _, callback ->
                ad.load(appContext, object : HdtNativeListener {
                    // The wrapper is stored before the engine is signalled so that onSuccess can
                    // read it.
                    override fun onNativeLoaded(nativeAd: HdtNativeAdWrapper) {
                        loadedWrapper.set(nativeAd)
                        callback.onLoaded(ad)
                    }
                    override fun onNativeFailedToLoad(error: String) {
                        callback.onFailed(error)
                    }
                    override fun onNativeImpression() {
                        // Interaction and revenue callbacks are posted to the main thread, so emit
                        // and the listener run there whatever thread the adapter uses.
                        MainThreadUtil.runOnMain {
                            emit(AdEventType.IMPRESSION, origin = AdOrigins.of(ad))
                            listener?.onNativeImpression()
                        }
                    }
                    override fun onNativeClicked() {
                        MainThreadUtil.runOnMain {
                            emit(AdEventType.CLICKED, origin = AdOrigins.of(ad))
                            listener?.onNativeClicked()
                        }
                    }
                    override fun onPaidEvent(data: AdRevenueData) {
                        MainThreadUtil.runOnMain {
                            // Revenue goes first to the reporter, then to the event stream, then
                            // to the listener.
                            revenueReporter?.onRevenue(data)
                            emit(AdEventType.PAID, revenue = data, origin = AdOrigins.of(ad))
                            listener?.onPaidEvent(data)
                        }
                    }
                })
            },
            onProgress = { progress -> listener?.onWaterfallNext(progress) },
            onSuccess = { ad, progress ->
                cancelTimeout()
                isLoading.set(false)
                AdOrigins.remember(ad, progress.currentAdUnitId, progress.currentNetwork)
                lastAdUnitId = progress.currentAdUnitId
                lastNetwork = progress.currentNetwork

                val wrapper = loadedWrapper.getAndSet(null)
                if (wrapper == null) {
                    // The adapter reported success without a wrapper, so the contract is destroyed
                    // and queued listeners fail with "Loaded with no wrapper".
                    AdLogger.w("NativeAdManager[$placementKey]: loaded with no wrapper — dropping")
                    ad.destroy()
                    releasePending("Loaded with no wrapper")
                    return@execute
                }

                pool.addLast(PooledAd(ad, wrapper))
                onAdAddedToPool?.invoke(wrapper)
                AdLogger.i("NativeAdManager[$placementKey]: pool=${pool.size}/$maxCached")

                emit(AdEventType.LOADED)
                listener?.onNativeLoaded(wrapper)
                releasePending { it.onNativeLoaded(wrapper) }

                // Keep refilling until the pool is full.
                if (pool.size < maxCached && isLoading.compareAndSet(false, true)) {
                    // Refill chain: each success starts another waterfall without a listener while
                    // the pool is short. With maxCached 3 and an empty pool, three loads run back
                    // to back; the chain stops at the first timeout or exhaustion.
                    runWaterfall(appContext, null)
                }
            },
            onExhausted = {
                cancelTimeout()
                isLoading.set(false)
                AdLogger.w("NativeAdManager[$placementKey]: all units exhausted")
                HdtAdEvents.emit(placementKey, AdType.NATIVE, AdEventType.FAILED_TO_LOAD, error = "All ad units failed")
                onAllAdsFailed?.invoke()
                listener?.onNativeFailedToLoad("All ad units failed")
                releasePending("All ad units failed")
            },
            cleanup = { ad -> ad.destroy() },
        )
    }

    // region Internals

    private fun dropExpired(listener: HdtNativeListener? = null) {
        // Only the head is checked. Entries are appended in load order, so the oldest expires
        // first, and the loop stops at the first entry still within the TTL.
        var dropped = 0
        while (pool.firstOrNull()?.isExpired == true) {
            pool.removeFirst().contract.destroy()
            dropped++
        }
        // onAdExpired fires once per call, however many ads were dropped.
        if (dropped > 0) {
            AdLogger.d("NativeAdManager[$placementKey]: dropped $dropped expired ad(s), pool=${pool.size}")
            listener?.onAdExpired(placementKey)
        }
    }

    private fun releasePending(error: String) {
        releasePending { it.onNativeFailedToLoad(error) }
    }

    /**
     * Snapshot + clear the pending listeners, then run [action] on each one on the
     * main thread.
     */
    private fun releasePending(action: (HdtNativeListener) -> Unit) {
        // The early return avoids an empty main-thread post. Clearing before notifying means
        // listeners queued during these callbacks wait for the next load.
        if (pendingListeners.isEmpty()) return
        val toNotify = pendingListeners.toList()
        pendingListeners.clear()
        MainThreadUtil.runOnMain { toNotify.forEach(action) }
    }

    private fun cancelTimeout() {
        timeoutRunnable?.let { MainThreadUtil.cancel(it) }
        timeoutRunnable = null
    }

    /**
     * Unit/network of the last loaded ad. [emit] falls back to these when no
     * per-ad [AdOrigin] is given (REQUEST/LOADED).
     */
    private var lastAdUnitId: String? = null
    private var lastNetwork: AdNetwork? = null

    private fun emit(
        type: AdEventType,
        revenue: AdRevenueData? = null,
        origin: AdOrigin? = null,
    ) {
        // For REQUEST this means the first load reports a null unit and network, while later loads
        // report the unit of the previous success.
        val adUnitId = origin?.adUnitId ?: lastAdUnitId
        val network = origin?.network ?: lastNetwork
        HdtAdEvents.emit(placementKey, AdType.NATIVE, type, adUnitId, network, revenue = revenue)
    }

    // endregion
}
