/*
 * Drives one banner placement through the host's lifecycle. requestAds checks the content view,
 * whether the placement is enabled, connectivity and click-refresh rules, then asks the manager
 * from HdtAds.banner to load into the container while the shimmer is shown. The listener object
 * handles the result: it swaps shimmer and container visibility, records the impression time and
 * publishes AdBannerState through a StateFlow. Lifecycle callbacks reattach an existing ad view on
 * start, cancel when ads become disallowed, and reload on later resumes at most once per 30
 * seconds. setBannerContentView must be called before requestAds, and onDestroy drops both view
 * references.
 */
package com.pribevia.ads.helper.banner

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.pribevia.ads.HdtAds
import com.pribevia.ads.config.BannerAdConfig
import com.pribevia.ads.helper.AdOptionVisibility
import com.pribevia.ads.helper.AdsHelper
import com.pribevia.ads.helper.banner.params.AdBannerState
import com.pribevia.ads.helper.banner.params.BannerAdParam
import com.pribevia.ads.listener.HdtBannerListener
import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.model.BannerConfig
import com.pribevia.ads.view.BannerAttach
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Lifecycle wrapper for banner ads.
 */
class   BannerAdHelper(
    activity: Activity,
    lifecycleOwner: LifecycleOwner,
    config: BannerAdConfig
) : AdsHelper<BannerAdConfig, BannerAdParam, HdtBannerListener>(activity, lifecycleOwner, config) {

    /**
     * Idle after cancel, Loading while a request runs, Loaded after a successful load or a
     * reattach, Failed with a reason otherwise.
     */
    private val _bannerState = MutableStateFlow<AdBannerState>(AdBannerState.Idle)
    val bannerState: StateFlow<AdBannerState> = _bannerState.asStateFlow()

    private var bannerContentViewInternal: ViewGroup? = null
    fun getBannerContentView() = bannerContentViewInternal
    private var shimmerLayoutView: ViewGroup? = null
    private var enableListBanner = true

    /**
     * Set by a successful load or by a reattach in onStart, and cleared only by cancel. It lets a
     * Ready request re-show the banner without a new load, and stops a failed refresh from hiding
     * a banner that is already on screen.
     */
    private var isAttached = false

    /**
     * Each setter returns this, so calls can be chained before requestAds.
     */
    fun setBannerContentView(view: ViewGroup) = apply {
        this.bannerContentViewInternal = view
    }

    fun setShimmerLayoutView(view: ViewGroup) = apply {
        this.shimmerLayoutView = view
    }

    fun setEnableListBanner(enable: Boolean) = apply {
        this.enableListBanner = enable
    }

    override fun requestAds(param: BannerAdParam) {
        val container = bannerContentViewInternal
        if (container == null) {
            log("no content view set — call setBannerContentView() first")
            return
        }

        // Ad view already attached — just re-show, no new request.
        if (param is BannerAdParam.Ready && isAttached) {
            container.visibility = View.VISIBLE
            _bannerState.value = AdBannerState.Loaded
            return
        }

        // A click-driven refresh goes ahead only if isClickRefreshAllowed approves it.
        if (param is BannerAdParam.Clickable && !isClickRefreshAllowed(param)) return

        if (!canShowAds()) {
            log("canShowAds = false")
            _bannerState.value = AdBannerState.Failed("placement disabled")
            applyAdVisibility()
            return
        }

        if (!canRequestAds()) {
            log("offline — no request")
            // When offline with nothing loaded, cancel resets the state and applies the configured
            // hidden visibility. A banner that is already loaded stays as it is.
            if (manager().getCurrentAdView() == null) cancel()
            return
        }

        // Only moves the flag from inactive to active; an already active helper is left unchanged.
        flagActive.compareAndSet(false, true)
        _bannerState.value = AdBannerState.Loading

        // The shimmer replaces the container only on a first load; a refresh keeps the current
        // banner visible until the new one arrives.
        if (manager().getCurrentAdView() == null) {
            shimmerLayoutView?.visibility = View.VISIBLE
            container.visibility = View.GONE
        }

        manager().load(
            context = activity,
            container = container,
            config = BannerConfig(
                collapsible = config.collapsibleGravity,
                size = config.adSize
            ),
            listener = adListener
        )
    }

    private fun isClickRefreshAllowed(param: BannerAdParam.Clickable): Boolean {
        if (!isActiveState()) {
            logInterruptExecute("requestAds(Clickable)"); return false
        }
        if (!canReloadAd() || _bannerState.value is AdBannerState.Loading) {
            log("Clickable ignored — reload disabled or already loading")
            return false
        }
        // For example, with an impression at 10_000 and now at 14_000, shownForMs is 4_000, so a
        // minimum of 5_000 rejects the click.
        val shownForMs = System.currentTimeMillis() - timeShowAdImpression
        if (shownForMs < param.minimumTimeKeepAdsDisplayMs) {
            log("Clickable ignored — ad shown for ${shownForMs}ms of ${param.minimumTimeKeepAdsDisplayMs}ms")
            return false
        }
        return true
    }

    /**
     * Builds the manager on every call with the current ad unit list and the configured timeout.
     */
    private fun manager() = HdtAds.banner(config.placementKey, resolveAdUnitIds())
        .setTimeout(config.timeoutMs)

    override fun cancel() {
        flagActive.compareAndSet(true, false)
        // Looked up by placement key only, without the ad unit list.
        HdtAds.banner(config.placementKey).destroy()
        bannerContentViewInternal?.removeAllViews()
        shimmerLayoutView?.visibility = View.GONE
        isAttached = false
        _bannerState.value = AdBannerState.Idle
        applyAdVisibility()
    }

    override fun onCreate(owner: LifecycleOwner) {
        if (!canRequestAds()) {
            shimmerLayoutView?.visibility = View.GONE
            applyAdVisibility()
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        if (!canShowAds() || !isActiveState()) return
        val container = bannerContentViewInternal ?: return
        val adView    = HdtAds.banner(config.placementKey).getCurrentAdView() ?: return
        // If the ad view is already a child of the container, nothing is done, so it is never
        // attached twice.
        if (container.indexOfChild(adView) != -1) return
        BannerAttach.attach(container, adView)
        container.visibility = View.VISIBLE
        isAttached = true
        _bannerState.value = AdBannerState.Loaded
    }


    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Cancels only while active, so an inactive helper is not reset again.
        if (!canShowAds() && isActiveState()) {
            log("canShowAds turned false while backgrounded — cancelling")
            cancel()
        }
    }

    override fun onResumeReload() {
        // A resume count of 1 or less is skipped, so only a return to the screen after that can
        // trigger a reload.
        if (resumeCount.get() <= 1) return
        if (!isActiveState()) {
            logInterruptExecute("reload on resume")
            return
        }
        if (!canReloadAd() || !canRequestAds()) return
        // For example, with an impression at 0 and a resume at 20_000, the elapsed 20_000 is below
        // 30_000 and no reload happens.
        if (System.currentTimeMillis() - timeShowAdImpression < MIN_RELOAD_INTERVAL_MS) {
            log("reload throttled"); return
        }
        requestAds(BannerAdParam.Request(forceRefresh = true))
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Once these are null, the listener's null-safe view updates do nothing.
        bannerContentViewInternal = null
        shimmerLayoutView = null
    }

    // Without the list option only the last configured ad unit is used.
    private fun resolveAdUnitIds(): List<String> =
        if (enableListBanner) config.adUnitIds
        else config.adUnitIds.takeLast(1)

    private val adListener = object : HdtBannerListener {
        override fun onBannerLoaded() {
            shimmerLayoutView?.visibility = View.GONE
            bannerContentViewInternal?.visibility = View.VISIBLE
            isAttached = true
            timeShowAdImpression = System.currentTimeMillis()
            _bannerState.value = AdBannerState.Loaded
            invokeAdListener { it.onBannerLoaded() }
        }

        override fun onBannerFailedToLoad(error: String) {
            log("failed: $error")
            shimmerLayoutView?.visibility = View.GONE
            // Hides the container only when no banner is attached, so a failed refresh leaves the
            // previous ad visible.
            if (!isAttached) applyAdVisibility()
            _bannerState.value = AdBannerState.Failed(error)
            invokeAdListener { it.onBannerFailedToLoad(error) }
        }

        override fun onBannerImpression() { invokeAdListener { it.onBannerImpression() } }
        override fun onBannerClicked()    { invokeAdListener { it.onBannerClicked() } }
        override fun onBannerOpened()     { invokeAdListener { it.onBannerOpened() } }
        override fun onBannerClosed()     { invokeAdListener { it.onBannerClosed() } }
        override fun onPaidEvent(data: AdRevenueData) { invokeAdListener { it.onPaidEvent(data) } }
    }

    /**
     * Maps the configured option to a View visibility; it is used for a disabled placement, on
     * cancel, and on a failure with nothing attached.
     */
    private fun applyAdVisibility() {
        bannerContentViewInternal?.visibility = when (adVisibility) {
            AdOptionVisibility.INVISIBLE -> View.INVISIBLE
            AdOptionVisibility.GONE      -> View.GONE
        }
    }

}

/**
 * Minimum time in milliseconds since the last impression before a resume may reload.
 */
private const val MIN_RELOAD_INTERVAL_MS = 30_000L
