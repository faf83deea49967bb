package com.pribevia.ads.listener

import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.model.HdtInterstitialAd
import com.pribevia.ads.model.WaterfallProgress

/**
 * Interstitial Ad events. All methods have default empty implementations —
 * override only the ones you care about.
 */
@Suppress("UNUSED_PARAMETER")
interface HdtInterstitialListener {
    fun onAdRequest(placementKey: String) {}
    /**
     * The default onInterstitialLoaded(ad) forwards here, so overriding either works. An override
     * of the ad variant that doesn't call super stops this one firing.
     */
    fun onInterstitialLoaded() {}

    /** Comprehensive loaded callback receiving the HdtInterstitialAd wrapper. */
    fun onInterstitialLoaded(ad: HdtInterstitialAd) { onInterstitialLoaded() }

    fun onInterstitialFailedToLoad(error: String) {}
    fun onWaterfallNext(progress: WaterfallProgress) {}
    fun onWaterfallExhausted() {}
    fun onInterstitialShowed() {}
    fun onInterstitialFailedToShow(error: String) {}
    fun onInterstitialImpression() {}
    fun onInterstitialClicked() {}
    fun onInterstitialDismissed() {}
    fun onPaidEvent(data: AdRevenueData) {}
    fun onTimeout(placementKey: String) {}
    fun onDuplicateShowPrevented() {}
    fun onAdExpired(placementKey: String) {}
}
