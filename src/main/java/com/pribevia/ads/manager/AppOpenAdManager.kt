/*
 * Loads, caches and shows app-open ads for one placement, keeping a splash queue and a resume
 * queue apart. Loading runs fillPool, then loadOne, which runs a WaterfallEngine over the queue's
 * ad units under a timeout, appends the winning ad and keeps loading until the queue reaches its
 * size. show takes the head ad after dropping expired ones and marks both this manager and the
 * shared FullScreenAdState as showing. It forwards the ad's callbacks as HdtAdEvents and listener
 * calls, and preloads again on dismiss. After registerLifecycle, each process start calls
 * showAdIfAvailable on the last started activity, gated by canAutoShow.
 */
package com.pribevia.ads.manager

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.pribevia.ads.AdNetwork
import com.pribevia.ads.adapter.AdNetworkRegistry
import com.pribevia.ads.contract.HdtAppOpenAdContract
import com.pribevia.ads.engine.WaterfallEngine
import com.pribevia.ads.listener.HdtAppOpenListener
import com.pribevia.ads.model.AdEventType
import com.pribevia.ads.model.AdOrigin
import com.pribevia.ads.model.AdOrigins
import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.model.AdType
import com.pribevia.ads.model.HdtAdUnitConfig
import com.pribevia.ads.model.WaterfallProgress
import com.pribevia.ads.revenue.RevenueReporter
import com.pribevia.ads.util.AdLogger
import com.pribevia.ads.util.HdtAdEvents
import com.pribevia.ads.util.MainThreadUtil

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * High-level manager for App Open ads with waterfall, revenue reporting, and
 * optional lifecycle-aware auto-show.
 *
 * **Two independent pools:**
 * - **Splash pool** — pre-loaded ad shown at app start.
 * - **Resume pool** — ad shown on each app return from background.
 *
 * Each pool has its own ad-unit list ([setSplashAdUnits] / [setAdUnits]).
 * Pool size is controlled by [setMaxCached] (default 1).
 * Expired ads ([HdtAppOpenAdContract.isExpired]) are discarded when the pool is checked.
 *
 * **Three usage modes (can be combined):**
 * 1. Manual only — call [preload]/[show]/[showSplash] explicitly
 * 2. Auto-show on resume — call [registerLifecycle] once in Application.onCreate
 * 3. [loadAndShow] convenience shortcut for one-shot show
 */
@Suppress("TooManyFunctions")
public class AppOpenAdManager(
    private val placementKey: String,
    adUnits: List<HdtAdUnitConfig> = emptyList(),
    private val revenueReporter: RevenueReporter?,
    private val timeoutMs: Long = 30_000L,
) : DefaultLifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * The resume queue starts with the constructor's ad units; the splash queue has none until
     * setSplashAdUnits or setSplashAdId is called.
     */
    private val resume = Slot("resume", adUnits)
    private val splash = Slot("splash", emptyList())
    /**
     * One flag for both queues, so a splash ad and a resume ad from this manager can never be on
     * screen at the same time.
     */
    private val isShowing = AtomicBoolean(false)

    // ── Auto-show state ────────────────────────────────────────────────
    private var currentActivityRef: WeakReference<Activity>? = null
    /**
     * Listener handed to show for automatic shows; it is set and cleared by registerLifecycle and
     * unregisterLifecycle.
     */
    private var lifecycleListener: HdtAppOpenListener? = null
    private var registeredApp: WeakReference<Application>? = null
    /**
     * Zero turns the interval check in canAutoShow off.
     */
    private var minIntervalMs: Long = 0L
    /**
     * Set when any ad from either queue reports it was shown, so a splash show also starts the
     * minimum interval.
     */
    private var lastShowTime: Long = 0L
    /**
     * Volatile because setEnabled may run on another thread than the lifecycle callbacks that read
     * it in canAutoShow.
     */
    @Volatile private var enabled: Boolean = true
    public val isEnabled: Boolean get() = enabled

    /** One-shot flag: skip the next auto-show. */
    @Volatile
    internal var skipNext: Boolean = false

    /** When `true` (default), the next auto-show is skipped after any ad click. */
    private var skipOnAdClick: Boolean = true

    /**
     * True only between registerLifecycle and unregisterLifecycle.
     */
    @Volatile
    private var initialized = false
    public val isInitialized: Boolean get() = initialized

    /**
     * Reads and writes the same FullScreenAdState.isAnyShowing flag that show sets and canAutoShow
     * checks, so setting it true blocks auto-show.
     */
    public var isInterstitialShowing: Boolean
        get() = FullScreenAdState.isAnyShowing.get()
        set(value) = FullScreenAdState.isAnyShowing.set(value)
    /**
     * Holds fully qualified class names, compared against activity.javaClass.name in canAutoShow.
     */
    private val disabledActivities = mutableSetOf<String>()

    // ── Event tracking ─────────────────────────────────────────────────
    private var lastAdUnitId: String? = null
    /**
     * Network and unit of the most recently loaded ad, the fallback when emit gets no origin; this
     * may not be the ad being shown, which is why show passes the origin captured for that ad.
     */
    private var lastNetwork: AdNetwork? = null
    /**
     * Scope of the click collector started in registerLifecycle; kept so that re-registering or
     * unregistering can cancel it.
     */
    private var eventScope: CoroutineScope? = null

    /**
     * Builds an APP_OPEN event for this placement and gives origin fields priority over the
     * last-loaded unit and network.
     */
    private fun emit(type: AdEventType, error: String? = null, revenue: AdRevenueData? = null, origin: AdOrigin? = null) {
        HdtAdEvents.emit(
            placementKey, AdType.APP_OPEN, type,
            adUnitId = origin?.adUnitId ?: lastAdUnitId, network = origin?.network ?: lastNetwork,
            error = error, revenue = revenue,
        )
    }

    /**
     * @param value `true` to enable auto-show (same as `enableAppResume()`).
     */
    public fun setEnabled(value: Boolean): AppOpenAdManager {
        // Only gates automatic shows in canAutoShow; explicit show and showSplash calls ignore
        // this flag.
        enabled = value; return this
    }

    /** Skip the next auto-show once. */
    public fun skipNextShow() { skipNext = true }

    /**
     * Read by the HdtAdEvents collector, so a change takes effect on the next CLICKED event
     * without re-registering.
     */
    public fun setSkipOnAdClick(value: Boolean): AppOpenAdManager = apply { skipOnAdClick = value }

    public fun disableAppResumeWithActivity(activityClass: Class<*>): AppOpenAdManager =
        apply { disabledActivities.add(activityClass.name) }

    public fun enableAppResumeWithActivity(activityClass: Class<*>): AppOpenAdManager =
        apply { disabledActivities.remove(activityClass.name) }

    public fun disableAppResume() { setEnabled(false) }

    public fun enableAppResume() { setEnabled(true) }

    public fun disableAdResumeByClickAction() { setSkipOnAdClick(true) }

    // ── Getter / Setter ───────────────────────────────────────────────

    public fun getMinInterval(): Long = minIntervalMs

    public fun getMaxCached(): Int = resume.maxCached
    public fun setMinInterval(ms: Long): AppOpenAdManager { minIntervalMs = ms; return this }
    /**
     * Changes only the resume queue; nothing in this class changes the splash queue's maxCached,
     * which stays 1. Values below 1 become 1, so a request for 0 still caches one ad.
     */
    public fun setMaxCached(max: Int): AppOpenAdManager { resume.maxCached = max.coerceAtLeast(1); return this }

    /** Whether the resume-pool has a ready, non-expired ad. */
    public val isLoaded: Boolean get() = isLoaded(resume)

    /** Whether the splash-pool has a ready, non-expired ad. */
    public val isSplashLoaded: Boolean get() = isLoaded(splash)

    /**
     * Routes to the splash queue or the resume queue check; both checks evict expired head ads as
     * a side effect.
     */
    public fun isAdAvailable(isSplash: Boolean): Boolean = if (isSplash) isSplashLoaded else isLoaded

    /** Number of ready ads in the resume-pool. */
    val cachedCount: Int get() = resume.pool.size

    /**
     * Evicts expired ads from the front first, so a queue holding only expired ads reports false
     * and ends up empty.
     */
    private fun isLoaded(slot: Slot): Boolean {
        dropExpired(slot)
        return slot.pool.peekFirst()?.isLoaded == true
    }

    /**
     * Stops at the first ad that has not expired, so expired ads behind a fresh head ad stay until
     * they reach the front.
     */
    private fun dropExpired(slot: Slot) {
        while (true) {
            val ad = slot.pool.peekFirst() ?: break
            if (ad.isExpired()) slot.pool.pollFirst() else break
        }
    }

    // ── Configuration ─────────────────────────────────────────────────

    /** Set ad units for the resume pool. */
    public fun setAdUnits(ids: List<String>): AppOpenAdManager {
        // Affects only loads started after this call, since loadOne reads slot.adUnits when it
        // builds each engine.
        resume.adUnits = ids.map { HdtAdUnitConfig(it) }
        return this
    }

    /** Set ad units for the splash pool. */
    public fun setSplashAdUnits(ids: List<String>): AppOpenAdManager {
        splash.adUnits = ids.map { HdtAdUnitConfig(it) }
        return this
    }

    // ── Alias methods ─────────────────────────────────────────────────
    public fun setSplashAdId(id: String): AppOpenAdManager = setSplashAdUnits(listOf(id))
    public fun setAppResumeAdId(id: String): AppOpenAdManager = setAdUnits(listOf(id))
    public fun setAppResumeAdIdList(ids: List<String>): AppOpenAdManager = setAdUnits(ids)
    /**
     * Returns null when no resume unit is set.
     */
    public fun getAppResumeAdId(): String? = resume.adUnits.firstOrNull()?.adUnitId
    public fun getAppResumeAdIdList(): List<String>? {
        val ids = resume.adUnits.map { it.adUnitId }
        // An empty list is reported as null, never as an empty list.
        return ids.ifEmpty { null }
    }

    // ── Preloading ────────────────────────────────────────────────────

    /** Fill the resume pool up to [setMaxCached]. */
    public fun preload(context: Context, listener: HdtAppOpenListener? = null) {
        preload(resume, context, listener)
    }

    /** Fill the splash pool up to its cache size. */
    public fun preloadSplash(context: Context, listener: HdtAppOpenListener? = null) {
        preload(splash, context, listener)
    }

    /**
     * With a full queue the listener hears onAppOpenLoaded only if the head ad is loaded;
     * otherwise it gets no callback. Example: maxCached 1 and one loaded ad means an immediate
     * onAppOpenLoaded and no request.
     */
    private fun preload(slot: Slot, context: Context, listener: HdtAppOpenListener?) {
        dropExpired(slot)
        if (slot.pool.size >= slot.maxCached) {
            if (isLoaded(slot)) listener?.onAppOpenLoaded()
            return
        }
        fillPool(slot, context, listener)
    }

    // ── Loading (into the resume pool) ────────────────────────────────

    public fun load(context: Context, listener: HdtAppOpenListener? = null) {
        // Unlike preload, this loads only when no usable ad is at the head, even if the queue is
        // below maxCached.
        if (isLoaded) { listener?.onAppOpenLoaded(); return }
        fillPool(resume, context, listener)
    }

    /**
     * Wraps the caller's listener so that a successful load calls show on the resume queue with
     * the same activity and listener. The show happens even when listener is null.
     */
    public fun loadAndShow(activity: Activity, listener: HdtAppOpenListener? = null) {
        load(activity, object : HdtAppOpenListener {
            override fun onAdRequest(placementKey: String) { listener?.onAdRequest(placementKey) }
            override fun onWaterfallNext(progress: WaterfallProgress) { listener?.onWaterfallNext(progress) }
            override fun onWaterfallExhausted() { listener?.onWaterfallExhausted() }
            override fun onTimeout(placementKey: String) { listener?.onTimeout(placementKey) }
            override fun onAppOpenLoaded() { show(activity, listener) }
            override fun onAppOpenFailedToLoad(error: String) { listener?.onAppOpenFailedToLoad(error) }
        })
    }

    /**
     * The compare-and-set allows one load per queue at a time; a second call during a load returns
     * at once, and its listener never gets callbacks.
     */
    private fun fillPool(slot: Slot, context: Context, listener: HdtAppOpenListener?) {
        if (!slot.isLoading.compareAndSet(false, true)) return
        loadOne(slot, context, listener)
    }

    private fun loadOne(slot: Slot, context: Context, listener: HdtAppOpenListener?) {
        // The REQUEST event has no origin, so it carries the previously loaded unit and network,
        // or nulls before the first load.
        emit(AdEventType.REQUEST)
        MainThreadUtil.runOnMain { listener?.onAdRequest(placementKey) }

        val engine = WaterfallEngine<HdtAppOpenAdContract>(placementKey, slot.adUnits)
        // Kept so that cancel can stop this waterfall.
        slot.engine = engine

        // Each loadOne posts its own timer, default 30000 ms. If isLoading is still set when it
        // fires, the waterfall is cancelled and the load is reported as failed. A load that
        // finishes first removes the timer through cancelTimeout.
        slot.timeoutRunnable = MainThreadUtil.postDelayed(timeoutMs) {
            if (slot.isLoading.get()) {
                engine.cancel(); slot.isLoading.set(false)
                emit(AdEventType.FAILED_TO_LOAD, error = "Timeout after ${timeoutMs}ms")
                listener?.onTimeout(placementKey)
                listener?.onAppOpenFailedToLoad("Timeout after ${timeoutMs}ms")
            }
        }

        // Every unit's ad is created by the first registered network adapter and loaded with the
        // application context, so no activity is held during loading.
        engine.execute(
            factory = { config -> AdNetworkRegistry.getFirst()?.createAppOpenAd(config) },
            loader = { contract, _, callback ->
                contract.load(context.applicationContext, object : HdtAppOpenListener {
                    override fun onAppOpenLoaded() { callback.onLoaded(contract) }
                    override fun onAppOpenFailedToLoad(error: String) { callback.onFailed(error) }
                })
            },
            onProgress = { progress -> listener?.onWaterfallNext(progress) },
            onSuccess = { contract, progress ->
                cancelTimeout(slot); slot.isLoading.set(false)
                slot.pool.addLast(contract)
                AdOrigins.remember(contract, progress.currentAdUnitId, progress.currentNetwork)
                lastAdUnitId = progress.currentAdUnitId; lastNetwork = progress.currentNetwork
                AdLogger.i("AppOpenAdManager[$placementKey]: ${slot.name} ready pool=${slot.pool.size}/${slot.maxCached}")
                emit(AdEventType.LOADED)
                listener?.onAppOpenLoaded()
                if (slot.pool.size < slot.maxCached) fillPool(slot, context, null)
            },
            onExhausted = { _ ->
                cancelTimeout(slot); slot.isLoading.set(false)
                emit(AdEventType.FAILED_TO_LOAD, error = "All ad units failed")
                listener?.onWaterfallExhausted()
                listener?.onAppOpenFailedToLoad("All ad units failed")
            },
        )
    }

    // ── Showing ───────────────────────────────────────────────────────

    /** Show from the resume pool (app-resume ad). */
    public fun show(activity: Activity, listener: HdtAppOpenListener? = null) {
        show(resume, activity, listener)
    }

    /** Show from the splash pool. */
    public fun showSplash(activity: Activity, listener: HdtAppOpenListener? = null) {
        show(splash, activity, listener)
    }

    /**
     * An ad that is already showing turns the call into onDuplicateShowPrevented, whichever queue
     * it came from.
     */
    private fun show(slot: Slot, activity: Activity, listener: HdtAppOpenListener?) {
        if (isShowing.get()) { listener?.onDuplicateShowPrevented(); return }

        // Remember whether the head ad had expired before evicting expired ads.
        val hadExpired = slot.pool.peekFirst()?.isExpired() ?: false
        // With queue [expired A, fresh B], hadExpired is true but B becomes the head and is shown.
        // Only an empty queue after eviction leads to the expired path.
        dropExpired(slot)

        val ad = slot.pool.peekFirst()
        if (ad == null) {
            // An expired head triggers onAdExpired and a reload using the same listener. That
            // listener gets onAppOpenLoaded when the reload succeeds, but the ad is not shown
            // automatically.
            if (hadExpired) {
                AdLogger.w("AppOpenAdManager[$placementKey]: ${slot.name} ad expired — reloading")
                listener?.onAdExpired(placementKey)
                preload(slot, activity.applicationContext, listener)
            } else {
                listener?.onAppOpenFailedToShow("Ad not loaded")
            }
            return
        }
        // The ad stays in the queue, so a later show can retry it once it reports loaded.
        if (!ad.isLoaded) {
            listener?.onAppOpenFailedToShow("Ad not loaded")
            return
        }

        // The ad is removed before ad.show runs, so a failed show also discards it.
        slot.pool.pollFirst()
        isShowing.set(true)
        FullScreenAdState.isAnyShowing.set(true)
        listener?.onAppOpenWillShow()

        // Taken before showing so that every event from this ad carries its own unit and network.
        val origin = AdOrigins.of(ad)
        ad.show(activity, object : HdtAppOpenListener {
            override fun onAppOpenShowed() {
                lastShowTime = System.currentTimeMillis()
                emit(AdEventType.SHOWED, origin = origin); listener?.onAppOpenShowed()
            }
            override fun onAppOpenFailedToShow(error: String) {
                // Clears both flags but, unlike dismiss, does not refill the queue.
                isShowing.set(false); FullScreenAdState.isAnyShowing.set(false)
                emit(AdEventType.FAILED_TO_SHOW, error = error, origin = origin)
                listener?.onAppOpenFailedToShow(error)
            }
            override fun onAppOpenImpression() { emit(AdEventType.IMPRESSION, origin = origin); listener?.onAppOpenImpression() }
            override fun onAppOpenClicked() { emit(AdEventType.CLICKED, origin = origin); listener?.onAppOpenClicked() }
            override fun onAppOpenDismissed() {
                isShowing.set(false); FullScreenAdState.isAnyShowing.set(false)
                emit(AdEventType.DISMISSED, origin = origin); listener?.onAppOpenDismissed()
                // Refills the queue this ad came from, with no listener, once the screen is free
                // again.
                preload(slot, activity.applicationContext, null)
            }
            override fun onPaidEvent(data: AdRevenueData) {
                // Revenue goes to the reporter before the event and the listener.
                revenueReporter?.onRevenue(data)
                emit(AdEventType.PAID, revenue = data, origin = origin); listener?.onPaidEvent(data)
            }
        })
    }

    // ── Lifecycle-aware auto-show ─────────────────────────────────────

    public fun registerLifecycle(application: Application, listener: HdtAppOpenListener? = null) {
        initialized = true
        registeredApp = WeakReference(application)
        lifecycleListener = listener
        application.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        // Cancels a collector from an earlier registration so that clicks are not counted twice.
        eventScope?.cancel()
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        scope.launch {
            // Matches CLICKED events on the shared stream without checking placement or ad type,
            // so any click event sets skipNext while skipOnAdClick is true.
            HdtAdEvents.events.collect { e ->
                if (skipOnAdClick && e.type == AdEventType.CLICKED) skipNext = true
            }
        }
        eventScope = scope
        AdLogger.d("AppOpenAdManager[$placementKey]: lifecycle registered")
    }

    /**
     * Leaves cached ads and any running loads as they are; cancel stops the loads.
     */
    public fun unregisterLifecycle() {
        initialized = false
        registeredApp?.get()?.unregisterActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        eventScope?.cancel(); eventScope = null
        registeredApp = null; lifecycleListener = null
        AdLogger.d("AppOpenAdManager[$placementKey]: lifecycle unregistered")
    }

    /**
     * Called on process start; it relies on currentActivityRef from the activity callbacks below.
     */
    override fun onStart(owner: LifecycleOwner) { showAdIfAvailable() }

    /**
     * Shows only from the resume queue and only when an ad is already cached; it never starts a
     * load.
     */
    public fun showAdIfAvailable() {
        val activity = currentActivityRef?.get() ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        if (!canAutoShow(activity) || !isLoaded) return
        show(activity, lifecycleListener)
    }

    /**
     * The order of checks matters. skipNext is used up only when auto-show is enabled and the
     * activity is allowed, even if a later check then blocks the show. Example: minIntervalMs
     * 60000 and a last show 10000 ms ago gives 10000 < 60000, so no show. lastShowTime 0 always
     * passes.
     */
    private fun canAutoShow(activity: Activity): Boolean {
        if (!enabled) return false
        if (activity.javaClass.name in disabledActivities) {
            AdLogger.d("AppOpenAdManager[$placementKey]: auto-show disabled for ${activity.javaClass.simpleName}"); return false
        }
        if (skipNext) { skipNext = false; AdLogger.d("AppOpenAdManager[$placementKey]: skipping auto-show once"); return false }
        if (FullScreenAdState.isAnyShowing.get()) return false
        if (minIntervalMs > 0 && System.currentTimeMillis() - lastShowTime < minIntervalMs) return false
        if (isShowing.get()) return false
        return true
    }

    /**
     * Tracks the latest started or resumed activity weakly, so a finished activity can still be
     * collected.
     */
    override fun onActivityStarted(activity: Activity) { currentActivityRef = WeakReference(activity) }
    override fun onActivityResumed(activity: Activity) { currentActivityRef = WeakReference(activity) }
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    /**
     * Clears the reference only if the destroyed activity is the one tracked.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivityRef?.get() === activity) currentActivityRef = null
    }

    /**
     * Stops waterfalls and timers on both queues and frees them for new loads; cached ads and
     * lifecycle registration are kept.
     */
    public fun cancel() {
        for (slot in listOf(resume, splash)) {
            slot.engine?.cancel(); cancelTimeout(slot); slot.isLoading.set(false)
        }
    }

    private fun cancelTimeout(slot: Slot) {
        // Nulling the stored runnable keeps a later cancel from removing a timer that has already
        // run.
        slot.timeoutRunnable?.let { MainThreadUtil.cancel(it) }; slot.timeoutRunnable = null
    }

    // ── Internal slot ─────────────────────────────────────────────────

    private class Slot(
        val name: String,
        var adUnits: List<HdtAdUnitConfig>,
    ) {
        /**
         * Ready ads, oldest first; shows take from the front and loads append at the back.
         */
        val pool: ConcurrentLinkedDeque<HdtAppOpenAdContract> = ConcurrentLinkedDeque()
        /**
         * Guards fillPool so that each queue has at most one waterfall running.
         */
        val isLoading = AtomicBoolean(false)
        /**
         * Target queue size for loadOne's refill and for preload's full-queue check.
         */
        var maxCached: Int = 1
        var engine: WaterfallEngine<HdtAppOpenAdContract>? = null
        /**
         * Handle returned by MainThreadUtil.postDelayed, used to remove the pending timeout.
         */
        var timeoutRunnable: Runnable? = null
    }
}
