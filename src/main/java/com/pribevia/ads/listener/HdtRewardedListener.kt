package com.pribevia.ads.listener

import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.model.HdtRewardedAd
import com.pribevia.ads.model.WaterfallProgress

/**
 * Rewarded Ad events. All methods have default empty implementations —
 * override only the ones you care about.
 */
@Suppress("UNUSED_PARAMETER")
interface HdtRewardedListener {
    fun onAdRequest(placementKey: String) {}
    /**
     * The default onRewardedLoaded(ad) forwards here, so overriding either works. An override of
     * the ad variant that doesn't call super stops this one firing. Rewards arrive separately
     * through onUserEarnedReward.
     */
    fun onRewardedLoaded() {}

    /** Comprehensive loaded callback receiving the HdtRewardedAd wrapper. */
    fun onRewardedLoaded(ad: HdtRewardedAd) { onRewardedLoaded() }

    fun onRewardedFailedToLoad(error: String) {}
    fun onWaterfallNext(progress: WaterfallProgress) {}
    fun onWaterfallExhausted() {}
    fun onRewardedShowed() {}
    fun onRewardedFailedToShow(error: String) {}
    fun onRewardedImpression() {}
    fun onRewardedClicked() {}
    fun onRewardedDismissed() {}

    /** Called when the user earns a reward from the rewarded ad. */
    fun onUserEarnedReward(type: String, amount: Int) {}

    fun onPaidEvent(data: AdRevenueData) {}
    fun onTimeout(placementKey: String) {}
    fun onDuplicateShowPrevented() {}
    fun onAdExpired(placementKey: String) {}
}
