package com.pribevia.ads.listener

import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.model.WaterfallProgress

/**
 * App Open Ad events. All methods have default empty implementations —
 * override only the ones you care about.
 */
@Suppress("UNUSED_PARAMETER")
interface HdtAppOpenListener {
    /**
     * Carries the placement key so a listener shared by several placements can tell which one this
     * request belongs to.
     */
    fun onAdRequest(placementKey: String) {}
    fun onAppOpenLoaded() {}
    fun onAppOpenFailedToLoad(error: String) {}
    fun onWaterfallNext(progress: WaterfallProgress) {}
    fun onWaterfallExhausted() {}
    fun onAppOpenWillShow() {}
    fun onAppOpenShowed() {}
    fun onAppOpenFailedToShow(error: String) {}
    fun onAppOpenImpression() {}
    fun onAppOpenClicked() {}
    fun onAppOpenDismissed() {}
    fun onPaidEvent(data: AdRevenueData) {}
    fun onTimeout(placementKey: String) {}
    /**
     * No placement key is passed, unlike onTimeout and onAdExpired.
     */
    fun onDuplicateShowPrevented() {}
    fun onAdExpired(placementKey: String) {}
}
