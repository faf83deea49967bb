/*
 * Wraps a rewarded ad manager obtained from HdtAds for one placement, and gates loads and shows on
 * the config's canShowAds flag. Loading goes through preload with one shared listener that
 * forwards load and waterfall events. Showing goes through showAd, which builds a fresh listener
 * for each show; it forwards display events and calls the caller's callbacks. After a dismiss or a
 * failure to show, the caller's next action runs once, and a new preload starts if canReloadAds is
 * set. requestAds maps the two RewardAdParam values onto these paths.
 */
package com.pribevia.ads.helper.reward

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import com.pribevia.ads.HdtAds
import com.pribevia.ads.config.RewardedAdConfig
import com.pribevia.ads.helper.AdsHelper
import com.pribevia.ads.listener.HdtRewardedListener
import com.pribevia.ads.manager.RewardedAdManager
import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.model.WaterfallProgress

/**
 * High-level helper for Rewarded ads.
 *
 * The key difference from Banner/Interstitial: **reward callback**.
 *
 * ### Show flow
 * ```
 * 1. [requestAds(RewardAdParam.Show)] or [showAd] — click-time path
 * 2. [preload] — background preload, and again after dismiss when reloading is allowed
 * 3. Dismissed / failed to show: invokeAdListener → onNextAction → preload()
 * 4. User earns reward: onUserEarnedReward → invokeAdListener(UserEarnedReward)
 * ```
 */
class RewardAdHelper(
    activity: Activity,
    lifecycleOwner: LifecycleOwner,
    config: RewardedAdConfig,
) : AdsHelper<RewardedAdConfig, RewardAdParam, HdtRewardedListener>(
    activity = activity,
    lifecycleOwner = lifecycleOwner,
    config = config,
) {

    /**
     * Re-evaluated on every access, so each use asks HdtAds again for the manager with the current
     * placement key, unit ids and timeout instead of holding one reference.
     */
    private val manager: RewardedAdManager
        get() = HdtAds
            .rewarded(config.placementKey, config.adUnitIds)
            .setTimeout(config.timeoutMs)

    fun isReady(): Boolean = manager.isLoaded

    fun preload() {
        if (!config.canShowAds) {
            log("preload skipped — canShowAds = false")
            return
        }
        // Passes the application context rather than the activity; load events come back through
        // adListener.
        manager.preload(activity.applicationContext, adListener)
    }

    /**
     * Show goes through showAd with its default no-op callbacks, so only listeners reached through
     * invokeAdListener learn of the reward or the dismiss.
     */
    override fun requestAds(param: RewardAdParam) {
        when (param) {
            is RewardAdParam.Preload -> preload()
            is RewardAdParam.Show -> showAd()
        }
    }

    fun showAd(
        onUserEarnedReward: (name: String, amount: Int) -> Unit = { _, _ -> },
        onNextAction: () -> Unit = {},
        onAdNotReady: () -> Unit = {},
    ) {
        if (config.canShowAds && isReady()) {
            // Guards finish so that onNextAction and the reload run at most once per show, even if
            // both dismissed and failed-to-show are reported.
            var called = false
            val finish = {
                if (!called) {
                    called = true
                    onNextAction()
                    if (config.canReloadAds) preload()
                }
            }
            manager.show(
                activity,
                object : HdtRewardedListener {

                    override fun onRewardedShowed() =
                        invokeAdListener { it.onRewardedShowed() }

                    override fun onRewardedImpression() {
                        // Stores the impression time in the base-class field before notifying
                        // listeners.
                        timeShowAdImpression = System.currentTimeMillis()
                        invokeAdListener { it.onRewardedImpression() }
                    }

                    override fun onRewardedClicked() = invokeAdListener { it.onRewardedClicked() }

                    override fun onPaidEvent(data: AdRevenueData) =
                        invokeAdListener { it.onPaidEvent(data) }

                    override fun onUserEarnedReward(type: String, amount: Int) {
                        onUserEarnedReward(type, amount)
                        invokeAdListener { it.onUserEarnedReward(type, amount) }
                    }

                    override fun onRewardedDismissed() {
                        invokeAdListener { it.onRewardedDismissed() }
                        finish()
                    }

                    override fun onRewardedFailedToShow(error: String) {
                        log("failed to show — $error")
                        invokeAdListener { it.onRewardedFailedToShow(error) }
                        finish()
                    }

                    override fun onDuplicateShowPrevented() =
                        invokeAdListener { it.onDuplicateShowPrevented() }
                },
            )
        } else {
            log("show skipped — canShowAds=${config.canShowAds}, isReady=${isReady()}")
            // When showing is not allowed, the flow continues with onNextAction; when it is
            // allowed but nothing is loaded, onAdNotReady runs instead, so canShowAds=true with
            // isReady=false calls only onAdNotReady.
            if (config.canShowAds) onAdNotReady() else onNextAction()
        }
    }

    override fun cancel() = manager.cancel()

    /**
     * Shared by every preload; it forwards load, waterfall, timeout and expiry events, while
     * show-phase events go through the per-show listener built in showAd.
     */
    private val adListener = object : HdtRewardedListener {
        override fun onAdRequest(placementKey: String) =
            invokeAdListener { it.onAdRequest(placementKey) }

        override fun onRewardedLoaded() =
            invokeAdListener { it.onRewardedLoaded() }

        override fun onRewardedFailedToLoad(error: String) {
            log("failed to load — $error")
            invokeAdListener { it.onRewardedFailedToLoad(error) }
        }

        override fun onWaterfallNext(progress: WaterfallProgress) =
            invokeAdListener { it.onWaterfallNext(progress) }

        override fun onWaterfallExhausted() =
            invokeAdListener { it.onWaterfallExhausted() }

        override fun onTimeout(placementKey: String) =
            invokeAdListener { it.onTimeout(placementKey) }

        override fun onAdExpired(placementKey: String) =
            invokeAdListener { it.onAdExpired(placementKey) }
    }
}
