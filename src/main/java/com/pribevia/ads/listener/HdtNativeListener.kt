package com.pribevia.ads.listener

import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.model.HdtNativeAdWrapper
import com.pribevia.ads.model.WaterfallProgress

/**
 * Native Ad events. All methods have default empty implementations —
 * override only the ones you care about.
 */
@Suppress("UNUSED_PARAMETER")
interface HdtNativeListener {
    /**
     * Only a wrapper-taking loaded callback exists here. There are no timeout, exhausted or
     * duplicate-show events.
     */
    fun onNativeLoaded(nativeAd: HdtNativeAdWrapper) {}
    fun onNativeFailedToLoad(error: String) {}
    fun onWaterfallNext(progress: WaterfallProgress) {}
    fun onNativeImpression() {}
    fun onNativeClicked() {}
    fun onPaidEvent(data: AdRevenueData) {}
    fun onAdExpired(placementKey: String) {}
}
