package com.pribevia.ads

import android.app.Application
import android.content.Context
import com.pribevia.ads.adapter.AdNetworkAdapter
import com.pribevia.ads.adapter.AdNetworkRegistry
import com.pribevia.ads.manager.AppOpenAdManager
import com.pribevia.ads.manager.BannerAdManager
import com.pribevia.ads.manager.HdtAppOpenManager
import com.pribevia.ads.manager.InterstitialAdManager
import com.pribevia.ads.manager.NativeAdManager
import com.pribevia.ads.manager.RewardedAdManager
import com.pribevia.ads.util.AdLogger

/**
 * Entry point & manager registry for the HDT ads framework. One manager per
 * placement key per format; lookups are idempotent.
 */
object HdtAds {

    @Volatile private var _config: HdtAdsConfig? = null
    @Volatile private var _initialized = false
    @Volatile private var _app: Application? = null

    val isInitialized: Boolean get() = _initialized
    val config: HdtAdsConfig? get() = _config
    val appContext: Context? get() = _app?.applicationContext

    /** Networks that had an adapter registered in [initAdsNetwork]. */
    fun registeredNetworks(): Set<AdNetwork> = AdNetworkRegistry.registeredNetworks()

    /** Premium override. */
    @Volatile var isPremium: () -> Boolean = { false }

    /** Consent signal; defaults to granted. */
    @Volatile var isConsentGranted: () -> Boolean = { true }

    private val initCallbacks = mutableListOf<() -> Unit>()

    /**
     * Bootstrap the framework. Call once from [Application.onCreate].
     *
     * With [HdtAdsConfig.deferNetworkInit] this only registers analytics +
     * config — network SDKs are initialized later via [initAdsNetwork], which
     * the host calls once consent resolves.
     */
    fun init(app: Application, config: HdtAdsConfig, onInitialized: (() -> Unit)? = null) {
        _config = config
        _app = app
        AdLogger.isDebug = config.isDebug
        _networksInitialized.set(false)

        // Analytics start here even when network init is deferred.
        config.analyticsInitializers.forEach { it(app) }

        onInitialized?.let { setInitCallback(it) }

        if (config.deferNetworkInit) {
            AdLogger.i("HdtAds: network init deferred — call initAdsNetwork() once consent resolves")
        } else {
            initAdsNetwork()
        }
    }

    private val _networksInitialized = java.util.concurrent.atomic.AtomicBoolean(false)

    /**
     * Run network SDK initialization (start every registered [AdNetworkAdapter]),
     * then flush the init callbacks and mark [isInitialized]. Only the first call
     * after [init] performs the work.
     */
    fun initAdsNetwork() {
        // Without init() there is no Application or config to initialize adapters with.
        val app = _app ?: run {
            AdLogger.w("HdtAds: initAdsNetwork() before init() — ignored")
            return
        }
        val config = _config ?: return
        // Only the first call after init() proceeds; init() resets this flag, so a second init()
        // repeats network setup.
        if (!_networksInitialized.compareAndSet(false, true)) return

        // Clearing first drops adapters registered by an earlier init() with a different config.
        AdNetworkRegistry.clear()
        for (adapter in config.networkAdapters) {
            AdNetworkRegistry.register(adapter)
            adapter.initialize(app, config)
            AdLogger.d("HdtAds: registered adapter ${adapter.network}")
        }

        // Set only after every adapter has initialized and before queued callbacks run, so they
        // see isInitialized true.
        _initialized = true
        AdLogger.i("HdtAds: initialized with networks: ${AdNetworkRegistry.registeredNetworks()}")
        // Callbacks are copied and cleared under the lock, then run outside it, so each queued
        // callback runs once.
        val callbacks = synchronized(initCallbacks) { initCallbacks.toList().also { initCallbacks.clear() } }
        callbacks.forEach { it() }
    }

    fun setInitCallback(callback: () -> Unit) {
        // Once initialized, the callback runs immediately on the caller's thread instead of being
        // queued. The check and the add share the drain's lock, so no callback is queued after it.
        val queued = synchronized(initCallbacks) { !_initialized && initCallbacks.add(callback) }
        if (!queued) callback()
    }

    // ---- Manager registry: one instance per placement key ----

    private val interstitials = mutableMapOf<String, InterstitialAdManager>()
    private val rewardeds = mutableMapOf<String, RewardedAdManager>()
    /**
     * Kept apart from rewardeds so one key can hold both a rewarded and a rewarded-interstitial
     * manager.
     */
    private val rewardedInters = mutableMapOf<String, RewardedAdManager>()
    private val banners = mutableMapOf<String, BannerAdManager>()
    private val natives = mutableMapOf<String, NativeAdManager>()
    private val appOpens = mutableMapOf<String, AppOpenAdManager>()

    @Synchronized
    fun interstitial(placementKey: String, adUnitIds: List<String> = emptyList()): InterstitialAdManager =
        interstitials.getOrPut(placementKey) {
            // The reporter is read once at creation, so a manager created before init() keeps a
            // null reporter. Ad units are set by the also block; an empty list leaves existing
            // units unchanged.
            InterstitialAdManager(placementKey, emptyList(), _config?.revenueReporter)
        }.also { if (adUnitIds.isNotEmpty()) it.setAdUnits(adUnitIds) }

    @Synchronized
    fun rewarded(placementKey: String, adUnitIds: List<String> = emptyList()): RewardedAdManager =
        rewardeds.getOrPut(placementKey) {
            RewardedAdManager(placementKey, emptyList(), _config?.revenueReporter)
        }.also { if (adUnitIds.isNotEmpty()) it.setAdUnits(adUnitIds) }

    @Synchronized
    fun rewardedInterstitial(placementKey: String, adUnitIds: List<String> = emptyList()): RewardedAdManager =
        rewardedInters.getOrPut(placementKey) {
            RewardedAdManager(placementKey, emptyList(), _config?.revenueReporter, rewardedInterstitial = true)
        }.also { if (adUnitIds.isNotEmpty()) it.setAdUnits(adUnitIds) }

    @Synchronized
    fun banner(placementKey: String, adUnitIds: List<String> = emptyList()): BannerAdManager =
        banners.getOrPut(placementKey) {
            BannerAdManager(placementKey, emptyList(), _config?.revenueReporter)
        }.also { if (adUnitIds.isNotEmpty()) it.setAdUnits(adUnitIds) }

    @Synchronized
    fun native(placementKey: String, adUnitIds: List<String> = emptyList()): NativeAdManager =
        natives.getOrPut(placementKey) {
            NativeAdManager(placementKey, emptyList(), _config?.revenueReporter)
        }.also { if (adUnitIds.isNotEmpty()) it.setAdUnits(adUnitIds) }

    @Synchronized
    fun appOpen(placementKey: String, adUnitIds: List<String> = emptyList()): AppOpenAdManager =
        appOpens.getOrPut(placementKey) {
            // Globals apply only when the manager is first created, not on later lookups.
            AppOpenAdManager(placementKey, emptyList(), _config?.revenueReporter)
                .also { HdtAppOpenManager.applyGlobals(it) }
        }.also { if (adUnitIds.isNotEmpty()) it.setAdUnits(adUnitIds) }

    /** Snapshot of all live app-open managers. */
    @Synchronized
    internal fun appOpenManagers(): Collection<AppOpenAdManager> = appOpens.values.toList()
}
