package com.pribevia.ads.helper.adnative

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.pribevia.ads.HdtAds
import com.pribevia.ads.config.NativeAdConfig
import com.pribevia.ads.helper.AdOptionVisibility
import com.pribevia.ads.helper.AdsHelper
import com.pribevia.ads.listener.HdtNativeListener
import com.pribevia.ads.manager.NativeAdManager
import com.pribevia.ads.model.AdNativeState
import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.model.HdtNativeAdWrapper
import com.pribevia.ads.model.NativeAdParam
import com.pribevia.ads.model.NativeAdPreloadOption
import com.pribevia.ads.model.WaterfallProgress
import com.pribevia.ads.render.HdtNativeAdRenderer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Minimum elapsed millis between the last impression and a resume-time reload.
 */
private const val MIN_RELOAD_INTERVAL_MS = 30_000L

/**
 * Per-screen native ad helper. Loads through [NativeAdManager], renders the ad
 * into the container set with [setNativeContentView] and shows an optional
 * shimmer while loading.
 *
 * ### Custom render
 *
 * ```kotlin
 * helper.setCustomContentView { ad, container ->
 *     MyCustomRenderer.bind(ad, container)
 * }
 * ```
 *
 * ### Resume behavior
 *
 * `onResume` auto-reloads when [canReloadAd] and [canRequestAds] return `true`
 * and the last impression is older than [MIN_RELOAD_INTERVAL_MS].
 */
class NativeAdHelper(
    activity: Activity,
    lifecycleOwner: LifecycleOwner,
    config: NativeAdConfig,
) : AdsHelper<NativeAdConfig, NativeAdParam, HdtNativeListener>(
    activity = activity,
    lifecycleOwner = lifecycleOwner,
    config = config,
) {

    // --- Ad infrastructure ---

    private val manager: NativeAdManager =
        HdtAds.native(config.placementKey, config.adUnitIds)
            .setTimeout(config.timeoutMs)

    // --- Lifecycle state ---

    private val _adNativeState = MutableStateFlow<AdNativeState>(AdNativeState.Idle)

    /** UI-facing state. */
    val adNativeState: StateFlow<AdNativeState> get() = _adNativeState.asStateFlow()

    /**
     * Host-owned ad container — the helper renders the loaded ad inside
     * this view (set via [setNativeContentView]).
     */
    private var nativeContentView: ViewGroup? = null

    private var shimmerLayoutView: ViewGroup? = null

    /** When set, replaces [HdtNativeAdRenderer] — the dev renders themselves. */
    private var customContentView: ((HdtNativeAdWrapper, ViewGroup) -> Unit)? = null

    /**
     * Whether the helper should keep a pre-fetched ad ready for instant display.
     * Default `true`.
     */
    private var enablePreload: Boolean = true

    /** Cache tuning — preload behaviour and how many ads to keep ready. */
    private var preloadOption: NativeAdPreloadOption = NativeAdPreloadOption()

    /** The most recently loaded ad, or `null` if none. Forwarded from the manager. */
    val nativeAd: HdtNativeAdWrapper? get() = manager.cachedAd

    // --- Builder-style modifiers ---

    /** Host ad container. Shown when an ad renders, hidden while loading if nothing is cached. */
    fun setNativeContentView(view: ViewGroup): NativeAdHelper = apply { nativeContentView = view }

    /** Shimmer container shown during the loading state. Optional. */
    fun setShimmerLayoutView(view: ViewGroup): NativeAdHelper = apply { shimmerLayoutView = view }

    /**
     * Swap [HdtNativeAdRenderer] for a custom render routine.
     */
    fun setCustomContentView(render: (HdtNativeAdWrapper, ViewGroup) -> Unit): NativeAdHelper =
        apply { customContentView = render }

    /**
     * Keep a loaded ad ready for instant display. Default `true`. When `false`,
     * every request made with [NativeAdParam.Request] does a fresh load.
     */
    fun setEnablePreload(enable: Boolean): NativeAdHelper = apply { enablePreload = enable }

    /**
     * Sets how many ads the manager keeps cached.
     */
    fun setMaxCached(n: Int): NativeAdHelper = apply { manager.setMaxCached(n) }

    /** Full tuning via [NativeAdPreloadOption]. */
    fun setPreloadAdOption(option: NativeAdPreloadOption): NativeAdHelper = apply {
        preloadOption = option
        // Overwrites any limit set earlier through setMaxCached. Whichever call comes last wins.
        manager.setMaxCached(option.preloadBuffer)
    }

    // --- AdsHelper contract ---

    /**
     * Gated by [canShowAds]. Dispatches by [param]:
     * - `Ready(ad)` → render immediately, skip the network call.
     * - `Request(forceRefresh, isResume)` → preload or fresh load depending on
     *   [enablePreload], `forceRefresh` and the resume preload option.
     */
    override fun requestAds(param: NativeAdParam) {
        if (!canShowAds()) {
            log("canShowAds = false")
            // Failed is set before hiding so state observers and the view agree.
            _adNativeState.value = AdNativeState.Failed("canShowAds = false")
            applyAdVisibility()
            return
        }

        when (param) {
            is NativeAdParam.Ready -> {
                // A ready ad marks the helper active like a request, so onResume can cancel it,
                // but skips the Loading state and the network call.
                flagActive.compareAndSet(false, true)
                showAd(param.nativeAd)
            }

            is NativeAdParam.Request -> {
                // Marks the helper active. cancel clears this flag, and onResume only cancels
                // while it is set.
                flagActive.compareAndSet(false, true)
                _adNativeState.value = AdNativeState.Loading

                // The shimmer only replaces the container when nothing is cached. Otherwise the
                // current ad stays visible while the new request runs.
                if (manager.cachedAd == null) {
                    shimmerLayoutView?.visibility = View.VISIBLE
                    nativeContentView?.visibility = View.GONE
                }

                // A fresh load runs when the caller forces it, preload is off, or this is a resume
                // reload and preloadOnResume is false. Otherwise preload is used, which may serve
                // an already cached ad.
                if (param.forceRefresh || !enablePreload || (param.isResume && !preloadOption.preloadOnResume)){
                    manager.load(activity, adListener)
                } else {
                    manager.preload(activity, adListener)
                }
            }
        }
    }

    /** Renders the cached ad if there is one, otherwise requests a new one. */
    fun requestAdsIfNeeded() {
        // This is the manager's cached ad, so an ad that is already cached is rendered without a
        // request.
        val cached = nativeAd
        if (cached != null) {
            requestAds(NativeAdParam.Ready(cached))
        } else {
            requestAds(NativeAdParam.Request())
        }
    }

    override fun cancel() {
        flagActive.compareAndSet(true, false)
        nativeContentView?.removeAllViews()
        _adNativeState.value = AdNativeState.Idle
        applyAdVisibility()
    }

    // --- Lifecycle ---

    override fun onCreate(owner: LifecycleOwner) {
        // Without permission to request ads, the shimmer would never be replaced, so it is hidden
        // up front.
        if (!canRequestAds()) {
            shimmerLayoutView?.visibility = View.GONE
            applyAdVisibility()
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Only a helper that is still active is cancelled. An idle one has nothing on screen to
        // tear down.
        if (!canShowAds() && isActiveState()) {
            log("canShowAds turned false while backgrounded — cancelling")
            cancel()
        }
    }

    override fun onResumeReload() {
        // The first resume follows creation and the host's own initial request, so only later
        // resumes reload.
        if (resumeCount.get() <= 1) return
        if (!isActiveState()) {
            logInterruptExecute("reload on resume")
            return
        }
        if (!canReloadAd() || !canRequestAds()) return

        // Throttle based on the last render. For example, an ad rendered 20,000 ms before resume
        // gives 20,000 < 30,000, so no reload happens.
        if (System.currentTimeMillis() - timeShowAdImpression < MIN_RELOAD_INTERVAL_MS) {
            log("reload throttled")
            return
        }

        requestAds(NativeAdParam.Request(isResume = true))
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Cached ads are dropped with the screen. The view and render references are cleared so
        // they are not held after destroy.
        manager.invalidateCache()
        nativeContentView = null
        shimmerLayoutView = null
        customContentView = null
    }

    // --- Internals ---

    private val adListener = object : HdtNativeListener {
        // A load that lands after cancel is not rendered.
        override fun onNativeLoaded(nativeAd: HdtNativeAdWrapper) =
            if (isActiveState()) showAd(nativeAd) else logInterruptExecute("render")

        override fun onNativeFailedToLoad(error: String) {
            log("failed: $error")
            shimmerLayoutView?.visibility = View.GONE
            // Only clobber the view when there's truly nothing to show — keep a
            // valid cached ad visible if one exists.
            if (manager.cachedAd == null && _adNativeState.value !is AdNativeState.Loaded) {
                applyAdVisibility()
                _adNativeState.value = AdNativeState.Failed(error)
            }
            // The host listener hears every failure, even when a cached or loaded ad stays on
            // screen.
            invokeAdListener { it.onNativeFailedToLoad(error) }
        }

        override fun onWaterfallNext(progress: WaterfallProgress) {
            invokeAdListener { it.onWaterfallNext(progress) }
        }

        override fun onNativeImpression() {
            invokeAdListener { it.onNativeImpression() }
        }

        override fun onNativeClicked() {
            invokeAdListener { it.onNativeClicked() }
        }

        override fun onPaidEvent(data: AdRevenueData) {
            invokeAdListener { it.onPaidEvent(data) }
        }

        override fun onAdExpired(placementKey: String) {
            invokeAdListener { it.onAdExpired(placementKey) }
        }
    }

    private fun showAd(ad: HdtNativeAdWrapper) {
        val container = nativeContentView
        // With no container the state is left as is and the host listener is not told about the
        // load.
        if (container == null) {
            log("no content view set — ad not rendered")
            return
        }

        shimmerLayoutView?.visibility = View.GONE
        container.visibility = View.VISIBLE
        // Clears the previous ad's views so renders don't stack in the container.
        container.removeAllViews()

        val custom = customContentView
        if (custom != null) {
            custom.invoke(ad, container)
        } else {
            val layoutId = config.resolveLayoutId(ad)
            HdtNativeAdRenderer.render(container, ad, layoutId)
        }

        // Recorded at render time and read by onResumeReload for throttling.
        timeShowAdImpression = System.currentTimeMillis()
        _adNativeState.value = AdNativeState.Loaded(ad)
        invokeAdListener { it.onNativeLoaded(ad) }

        // Top up the cache after showing when the preload option asks for it.
        if (preloadOption.preloadAfterShow && manager.cachedCount == 0) {
            manager.preload(activity)
        }
    }

    private fun applyAdVisibility() {
        nativeContentView?.visibility = when (adVisibility) {
            AdOptionVisibility.INVISIBLE -> View.INVISIBLE
            AdOptionVisibility.GONE -> View.GONE
        }
    }
}
