package com.pribevia.ads.listener

import com.pribevia.ads.model.AdRevenueData

/**
 * Banner Ad events. All methods have default empty implementations —
 * override only the ones you care about.
 */
@Suppress("UNUSED_PARAMETER")
interface HdtBannerListener {
    fun onBannerLoaded() {}
    /**
     * The error arrives as a plain string, not a structured code.
     */
    fun onBannerFailedToLoad(error: String) {}
    fun onBannerImpression() {}
    fun onBannerClicked() {}
    fun onBannerOpened() {}
    fun onBannerClosed() {}
    fun onPaidEvent(data: AdRevenueData) {}
}
