package com.pribevia.ads.manager

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.pribevia.ads.AdNetwork
import com.pribevia.ads.adapter.AdNetworkRegistry
import com.pribevia.ads.contract.HdtBannerAdContract
import com.pribevia.ads.engine.WaterfallEngine
import com.pribevia.ads.listener.HdtBannerListener
import com.pribevia.ads.model.AdEventType
import com.pribevia.ads.model.AdOrigin
import com.pribevia.ads.model.AdOrigins
import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.model.AdType
import com.pribevia.ads.model.BannerConfig
import com.pribevia.ads.model.HdtAdUnitConfig
import com.pribevia.ads.revenue.RevenueReporter
import com.pribevia.ads.util.AdLogger
import com.pribevia.ads.util.HdtAdEvents
import com.pribevia.ads.util.MainThreadUtil
import java.util.concurrent.atomic.AtomicBoolean

/** Banners expire every 30 minutes (vs 55 min for other types). */
const val PRELOAD_TTL_MS = 30L * 60 * 1000

/** Banner load timeout. */
const val BANNER_LOAD_TIMEOUT_MS = 15_000L

/** Pure predicate: is the preloaded banner's config compatible with a
 *  request for [requestConfig] and still within the 30-minute TTL? */
fun isPreloadUsable(
    loadedAt: Long,
    preloadConfig: BannerConfig,
    requestConfig: BannerConfig,
    isLoaded: Boolean,
    now: Long = System.currentTimeMillis()
): Boolean = isLoaded
    && preloadConfig == requestConfig
    && now - loadedAt <= PRELOAD_TTL_MS

/**
 * Banner waterfall, preload/swap-ready, mediation-enriched events,
 * pluggable revenue reporting, timeout, and safe configure-late unit ids.
 */
class BannerAdManager(
    private val placementKey: String,
    private var adUnits: List<HdtAdUnitConfig> = emptyList(),
    private val revenueReporter: RevenueReporter?
) {

    /** Stable listener indirection so a preloaded/swapped banner rebinds the
     * callbacks of WHICHEVER load() attaches it — not the one it loaded under. */
    private class ListenerRef(@Volatile var listener: HdtBannerListener?)

    /** A preloaded banner held not-yet-attached (no view exists yet at preload time). */
    private class Preloaded(
        val ad: HdtBannerAdContract,
        val config: BannerConfig,
        val ref: ListenerRef,
        val loadedAt: Long = System.currentTimeMillis()
    )

    private var engine: WaterfallEngine<HdtBannerAdContract>? = null
    private var currentAd: HdtBannerAdContract? = null
    private var preloaded: Preloaded? = null
    private var lastAdUnitId: String? = null
    private var lastNetwork: AdNetwork? = null
    /**
     * Default is 15 seconds; read again when each timeout is posted and in its message.
     */
    private var timeoutMs: Long = BANNER_LOAD_TIMEOUT_MS
    private var timeoutRunnable: Runnable? = null
    private val isLoading = AtomicBoolean(false)

    /** Requests coalesced while a load is in flight (max one each). */
    private var pendingPreload: PendingPreload? = null
    private var pendingAttach: PendingAttach? = null

    val isPreloaded: Boolean
        get() {
            val p = preloaded ?: return false
            // The stored config is compared with itself, so only age and load state can reject the
            // banner here; a config mismatch is judged only when load() takes it.
            return isPreloadUsable(p.loadedAt, p.config, p.config, p.ad.isLoaded)
        }

    /**
     * Number of in-memory banner buffers this placement can swap in where `0` means none.
     *
     * Banner preloading replaces the single live ad, so this caps at `1`.
     */
    val cachedCount: Int
        get() = if (isPreloaded) 1 else 0

    private fun emit(
        type: AdEventType,
        error: String? = null,
        revenue: AdRevenueData? = null,
        origin: AdOrigin? = null
    ) {
        // An ad's own origin wins over the unit and network of the last successful load.
        HdtAdEvents.emit(
            placementKey, AdType.BANNER, type,
            origin?.adUnitId ?: lastAdUnitId,
            origin?.network ?: lastNetwork,
            error, revenue
        )
    }

    /**
     * Sets the ad unit ids to request, in priority order. Configure-late supported.
     *
     * @param ids Ad unit IDs, tried in the order provided.
     */
    fun setAdUnits(ids: List<String>): BannerAdManager {
        adUnits = ids.map { HdtAdUnitConfig(it) }
        return this
    }

    /**
     * Sets the maximum time (ms) allowed for the waterfall before load fails.
     *
     * @param ms Timeout in milliseconds. Default is 15000.
     */
    fun setTimeout(ms: Long): BannerAdManager = apply { timeoutMs = ms }

    /** Get the configured load timeout in milliseconds. */
    fun getTimeout(): Long = timeoutMs

    /**
     * Preloads a banner in the background (no view yet) so a later [load] attaches
     * instantly. Coalesces duplicates; defers while a live load is in flight. Call
     * from the main thread.
     */
    @JvmOverloads
    fun preload(context: Context, config: BannerConfig = BannerConfig(), listener: HdtBannerListener? = null) {
        // Already preloaded: report loaded at once without a new request.
        if (isPreloaded) {
            AdLogger.d("BannerAdManager[$placementKey]: already preloaded — skip")
            listener?.onBannerLoaded()
            return
        }
        if (isLoading.get()) {
            // Coalesce: the latest request wins.
            AdLogger.d("BannerAdManager[$placementKey]: load in flight — preload deferred")
            // The application context is held so a deferred request does not keep an Activity
            // alive.
            pendingPreload = PendingPreload(context.applicationContext, config, listener)
            return
        }
        runWaterfall(
            context, config, listener,
            onLoaded = { ad, ref ->
                preloaded = Preloaded(ad, config, ref)
                AdLogger.i("BannerAdManager[$placementKey]: preloaded, waiting for container")
                ref.listener?.onBannerLoaded()
            },
            onFailed = { error -> listener?.onBannerFailedToLoad(error) }
        )
    }

    /**
     * Loads and shows a banner, preferring a [preload]ed (fast-swap) banner.
     * Supersedes any in-flight/preloaded work; call from the main thread.
     */
    fun load(
        context: Context,
        container: ViewGroup,
        config: BannerConfig = BannerConfig(),
        listener: HdtBannerListener? = null
    ) {
        val ready = takePreloaded(config)
        if (ready != null) {
            // A usable preloaded banner supersedes any waterfall still running.
            engine?.cancel()
            // Rebinding the shared ref routes later impression, click and paid callbacks to this
            // caller, not the one that preloaded it.
            ready.ref.listener = listener
            AdLogger.i("BannerAdManager[$placementKey]: attaching preloaded banner")
            attach(ready.ad, container)
            listener?.onBannerLoaded()
            return
        }
        if (isLoading.get()) {
            // Don't stack a second waterfall: the in-flight one is adopted
            // for THIS container. Newer load() (or its container) wins.
            AdLogger.d("BannerAdManager[$placementKey]: load in flight — adopting it for this container")
            // Only one waiter is kept; the one it replaces is told it failed so it is never left
            // waiting.
            pendingAttach?.listener?.onBannerFailedToLoad("Superseded by a newer load() on this placement")
            pendingAttach = PendingAttach(container, listener)
            return
        }
        runWaterfall(
            context, config, listener,
            onLoaded = { ad, ref ->
                attach(ad, container)
                ref.listener?.onBannerLoaded()
            },
            onFailed = { error -> listener?.onBannerFailedToLoad(error) }
        )
    }

    /**
     * Destroys the current ad, cancels any in-flight waterfall, pending
     * preload/pending attach, and discards the preloaded ad. After destroy,
     * this manager can be reused for the next [load] call.
     */
    fun destroy() {
        engine?.cancel()
        engine = null
        cancelTimeout()
        currentAd?.destroy()
        currentAd = null
        preloaded?.ad?.destroy()
        preloaded = null
        // Reset so the next load() or preload() is not treated as in flight.
        isLoading.set(false)
        pendingPreload = null
        // The attach waiter is told why it ends; a queued preload is dropped without a callback.
        pendingAttach?.listener?.onBannerFailedToLoad("Placement destroyed")
        pendingAttach = null
    }

    private fun takePreloaded(config: BannerConfig): Preloaded? {
        val p = preloaded ?: return null
        // Cleared before the check, so a preloaded banner is handed out at most once and an
        // unusable one is destroyed rather than offered again.
        preloaded = null
        if (!isPreloadUsable(p.loadedAt, p.config, config, p.ad.isLoaded)) {
            AdLogger.d("BannerAdManager[$placementKey]: preloaded banner unusable (configMatch=${p.config == config}) — reloading")
            p.ad.destroy()
            return null
        }
        return p
    }

    /** The view to embed in the caller's layout for the banner currently on screen. */
    fun getCurrentAdView(): View? = currentAd?.getAdView()

    private fun attach(ad: HdtBannerAdContract, container: ViewGroup) {
        // The identity check keeps a re-attached ad from destroying itself.
        if (currentAd !== ad) currentAd?.destroy()
        currentAd = ad
        ad.show(container)
    }

    private fun runWaterfall(
        context: Context,
        config: BannerConfig,
        listener: HdtBannerListener?,
        onLoaded: (HdtBannerAdContract, ListenerRef) -> Unit,
        onFailed: (String) -> Unit
    ) {
        // Any earlier engine and timeout are stopped first so two waterfalls never report for one
        // placement.
        engine?.cancel()
        cancelTimeout()
        isLoading.set(true)
        emit(AdEventType.REQUEST)

        val ref = ListenerRef(listener)
        // The engine captures adUnits now, so setAdUnits() only affects later waterfalls.
        val wf = WaterfallEngine<HdtBannerAdContract>(placementKey, adUnits)
        engine = wf

        timeoutRunnable = MainThreadUtil.postDelayed(timeoutMs) {
            // Cleared first so a later cancelTimeout() does not try to cancel a runnable that
            // already ran.
            timeoutRunnable = null
            AdLogger.w("BannerAdManager[$placementKey]: load timed out after ${timeoutMs}ms")
            // Cancelling first keeps a late unit result from also reporting after the timeout
            // failure.
            wf.cancel()
            emit(AdEventType.FAILED_TO_LOAD, "Timeout after ${timeoutMs}ms")
            onFailed("Timeout after ${timeoutMs}ms")
            settleLoad("Timeout after ${timeoutMs}ms")
        }

        // Every unit is created through the first registered network adapter.
        wf.execute(
            factory = { cfg -> AdNetworkRegistry.getFirst()?.createBannerAd(cfg) },
            loader = { ad, _, callback ->
                ad.load(context.applicationContext, config, object : HdtBannerListener {
                    // Load success and failure drive the waterfall; every other event goes through
                    // ref so it follows rebinding.
                    override fun onBannerLoaded() = callback.onLoaded(ad)
                    override fun onBannerFailedToLoad(error: String) = callback.onFailed(error)
                    override fun onBannerImpression() {
                        emit(AdEventType.IMPRESSION, origin = AdOrigins.of(ad))
                        ref.listener?.onBannerImpression()
                    }
                    override fun onBannerClicked() {
                        emit(AdEventType.CLICKED, origin = AdOrigins.of(ad))
                        ref.listener?.onBannerClicked()
                    }
                    override fun onBannerOpened() { ref.listener?.onBannerOpened() }
                    override fun onBannerClosed() { ref.listener?.onBannerClosed() }
                    // The revenue reporter sees the paid event before the event stream and the
                    // listener.
                    override fun onPaidEvent(data: AdRevenueData) {
                        revenueReporter?.onRevenue(data)
                        emit(AdEventType.PAID, revenue = data, origin = AdOrigins.of(ad))
                        ref.listener?.onPaidEvent(data)
                    }
                })
            },
            onProgress = { p -> AdLogger.d("BannerAdManager[$placementKey]: waterfall ${p.currentAdUnitId}") },
            onSuccess = { ad, progress ->
                cancelTimeout()
                AdOrigins.remember(ad, progress.currentAdUnitId, progress.currentNetwork)
                lastAdUnitId = progress.currentAdUnitId
                lastNetwork = progress.currentNetwork
                emit(AdEventType.LOADED)
                val waiter = pendingAttach
                pendingAttach = null
                if (waiter == null) {
                    onLoaded(ad, ref)
                } else {
                    // A waiting load() takes the ad: its container and listener win, onLoaded is
                    // skipped, so nothing is stored as preloaded and the starting request gets no
                    // loaded callback.
                    ref.listener = waiter.listener
                    attach(ad, waiter.container)
                    waiter.listener?.onBannerLoaded()
                }
                settleLoad(null)
            },
            onExhausted = { _ ->
                cancelTimeout()
                AdLogger.w("BannerAdManager[$placementKey]: all units failed")
                emit(AdEventType.FAILED_TO_LOAD, "All ad units failed")
                onFailed("All ad units failed")
                settleLoad("All ad units failed")
            },
            cleanup = { it.destroy() }
        )
    }

    /**
     * isLoading is cleared before draining the queue, otherwise the replayed preload() would defer
     * itself again.
     */
    private fun settleLoad(error: String?) {
        isLoading.set(false)
        error?.let {
            // On success pendingAttach is already taken; only a failed load must fail its waiter.
            pendingAttach?.listener?.onBannerFailedToLoad(it)
            pendingAttach = null
        }
        val queued = pendingPreload ?: return
        pendingPreload = null
        // If a banner is already preloaded by now, preload() reports loaded at once without a new
        // request.
        preload(queued.context, queued.config, queued.listener)
    }

    private fun cancelTimeout() {
        timeoutRunnable?.let { MainThreadUtil.cancel(it) }
        timeoutRunnable = null
    }

    private class PendingPreload(val context: Context, val config: BannerConfig, val listener: HdtBannerListener?)
    private class PendingAttach(val container: ViewGroup, val listener: HdtBannerListener?)
}
