/*
 * Adapts the new per-format listener interfaces onto one legacy AdCallback: each factory returns a
 * fresh anonymous listener that captures the callback and forwards events to it. Successful loads
 * call the generic onAdLoaded first, then a format-specific legacy method, wrapping the ad where
 * one is given. Failures become ApAdError with a fixed code: -1 for load, -2 for show and -3 for
 * an exhausted waterfall. Dismissals call onAdClosed and then onNextAction.
 */
package com.pribevia.ads.compat

import com.pribevia.ads.listener.HdtAppOpenListener
import com.pribevia.ads.listener.HdtBannerListener
import com.pribevia.ads.listener.HdtInterstitialListener
import com.pribevia.ads.listener.HdtNativeListener
import com.pribevia.ads.listener.HdtRewardedListener
import com.pribevia.ads.model.HdtInterstitialAd
import com.pribevia.ads.model.HdtNativeAdWrapper
import com.pribevia.ads.model.HdtRewardedAd
import com.pribevia.ads.model.WaterfallProgress

/**
 * Bridge from NEW HdtXxxListener callbacks to LEGACY AdCallback and ad wrapper classes.
 *
 * All new interface methods have default no-op implementations, so only the
 * methods the legacy code actually needs are overridden here.
 */
object LegacyCallbackBridge {

    // ── Interstitial ──────────────────────────────────────────────────────────

    @JvmStatic
    fun toInterstitialListener(callback: AdCallback): HdtInterstitialListener {
        // Each call builds a new listener, so one listener per AdCallback. Its only state is the
        // captured callback.
        return object : HdtInterstitialListener {

            override fun onInterstitialLoaded() {
                callback.onAdLoaded()
                // This overload receives no ad object, so the legacy wrapper is built from the
                // AD_LOADED status alone. The overload below wraps the actual HdtInterstitialAd
                // instead.
                callback.onInterstitialLoad(ApInterstitialAd(StatusAd.AD_LOADED))
            }

            override fun onInterstitialLoaded(ad: HdtInterstitialAd) {
                callback.onAdLoaded()
                callback.onInterstitialLoad(ApInterstitialAd(ad))
            }

            override fun onInterstitialFailedToLoad(error: String) {
                // Code -1 marks a load failure in every bridge in this object. The listener's
                // error text becomes the error message unchanged.
                callback.onAdFailedToLoad(ApAdError(-1, error))
            }

            override fun onInterstitialShowed() {
                callback.onInterstitialShow()
            }

            override fun onInterstitialFailedToShow(error: String) {
                // Code -2 marks a show failure, which keeps it distinct from load failures handled
                // by the same onAdFailedToLoad/onAdFailedToShow pair.
                callback.onAdFailedToShow(ApAdError(-2, error))
            }

            override fun onInterstitialImpression() {
                callback.onAdImpression()
            }

            override fun onInterstitialClicked() {
                callback.onAdClicked()
            }

            override fun onInterstitialDismissed() {
                // Close is reported before onNextAction, so legacy code sees the ad closed before
                // it is told to continue its flow.
                callback.onAdClosed()
                callback.onNextAction()
            }

            // ── Waterfall ─────────────────────────────────────────────────────

            override fun onWaterfallNext(progress: WaterfallProgress) {
                // Intermediate waterfall steps are not forwarded to the legacy callback
            }

            override fun onWaterfallExhausted() {
                // Running out of waterfall units reaches legacy code through the ordinary
                // load-failure path. Only code -3 and the fixed message set it apart from a single
                // unit failing with -1.
                callback.onAdFailedToLoad(ApAdError(-3, "All waterfall units exhausted"))
            }
        }
    }

    // ── Rewarded ──────────────────────────────────────────────────────────────

    @JvmStatic
    fun toRewardedListener(callback: AdCallback): HdtRewardedListener {
        // Uses the same event mapping and error codes as the interstitial bridge, and adds reward
        // delivery.
        return object : HdtRewardedListener {

            override fun onRewardedLoaded() {
                callback.onAdLoaded()
                // As with interstitials, the no-argument load yields a status-only ApRewardAd,
                // while the overload below wraps the HdtRewardedAd.
                callback.onRewardAdLoaded(ApRewardAd(StatusAd.AD_LOADED))
            }

            override fun onRewardedLoaded(ad: HdtRewardedAd) {
                callback.onAdLoaded()
                callback.onRewardAdLoaded(ApRewardAd(ad))
            }

            override fun onRewardedFailedToLoad(error: String) {
                callback.onAdFailedToLoad(ApAdError(-1, error))
            }

            override fun onRewardedFailedToShow(error: String) {
                callback.onAdFailedToShow(ApAdError(-2, error))
            }

            override fun onRewardedImpression() {
                callback.onAdImpression()
            }

            override fun onRewardedClicked() {
                callback.onAdClicked()
            }

            override fun onUserEarnedReward(type: String, amount: Int) {
                // The reward type and amount are passed through unchanged into an ApRewardItem.
                callback.onUserEarnedReward(ApRewardItem(type, amount))
            }

            override fun onRewardedDismissed() {
                callback.onAdClosed()
                callback.onNextAction()
            }
        }
    }

    // ── Native ────────────────────────────────────────────────────────────────

    @JvmStatic
    fun toNativeListener(callback: AdCallback): HdtNativeListener {
        // This bridge overrides no dismiss event, so it never calls onAdClosed or onNextAction.
        // Loading wraps the HdtNativeAdWrapper in an ApNativeAd for the legacy callback.
        return object : HdtNativeListener {

            override fun onNativeLoaded(nativeAd: HdtNativeAdWrapper) {
                callback.onAdLoaded()
                callback.onNativeAdLoaded(ApNativeAd(nativeAd))
            }

            override fun onNativeFailedToLoad(error: String) {
                callback.onAdFailedToLoad(ApAdError(-1, error))
            }

            override fun onNativeImpression() {
                callback.onAdImpression()
            }

            override fun onNativeClicked() {
                callback.onAdClicked()
            }
        }
    }

    // ── AppOpen ───────────────────────────────────────────────────────────────

    @JvmStatic
    fun toAppOpenListener(callback: AdCallback): HdtAppOpenListener {
        return object : HdtAppOpenListener {

            override fun onAppOpenLoaded() {
                callback.onAdLoaded()
                // An app-open load produces no ad wrapper. Legacy code is told through
                // onAdSplashReady instead.
                callback.onAdSplashReady()
            }

            override fun onAppOpenFailedToLoad(error: String) {
                callback.onAdFailedToLoad(ApAdError(-1, error))
            }

            override fun onAppOpenFailedToShow(error: String) {
                callback.onAdFailedToShow(ApAdError(-2, error))
            }

            override fun onAppOpenImpression() {
                callback.onAdImpression()
            }

            override fun onAppOpenClicked() {
                callback.onAdClicked()
            }

            override fun onAppOpenDismissed() {
                callback.onAdClosed()
                // Same close-then-continue order as the interstitial and rewarded bridges.
                callback.onNextAction()
            }
        }
    }

    // ── Banner ────────────────────────────────────────────────────────────────

    @JvmStatic
    fun toBannerListener(callback: AdCallback): HdtBannerListener {
        return object : HdtBannerListener {

            override fun onBannerLoaded() {
                callback.onAdLoaded()
                // Banner loads reach the legacy callback twice, once through the generic
                // onAdLoaded and once through onBannerLoaded. No show-failure or dismiss event is
                // mapped here.
                callback.onBannerLoaded()
            }

            override fun onBannerFailedToLoad(error: String) {
                callback.onAdFailedToLoad(ApAdError(-1, error))
            }

            override fun onBannerImpression() {
                callback.onAdImpression()
            }

            override fun onBannerClicked() {
                callback.onAdClicked()
            }
        }
    }
}
