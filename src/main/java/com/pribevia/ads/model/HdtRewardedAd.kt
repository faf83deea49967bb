package com.pribevia.ads.model

import com.pribevia.ads.contract.HdtRewardedAdContract

/**
 * Handle rewarded ad
 * */
class HdtRewardedAd : HdtAdHandle {
    /**
     * Data instance of rewarded ad
     * */
    var rewardedAd: HdtRewardedAdContract? = null
        set(value) {
            field = value
            // A non-null ad marks the handle AD_LOADED and null resets it to AD_INIT, so clearing
            // the ad also resets its status.
            status = if (value != null) AdStatus.AD_LOADED else AdStatus.AD_INIT
        }

    /**
     * Constructor with AdStatus
     * */
    constructor(status: AdStatus) {
        this.status = status
    }

    constructor(): super()

    /**
     * Constructor with RewardedAdContract
     * */
    constructor(rewardedAd: HdtRewardedAdContract) {
        // Assigning through the setter means this constructor always starts in AD_LOADED.
        this.rewardedAd = rewardedAd
    }

    /**
     * Check valid or not for user
     * @return Boolean true if the rewarded ad is loaded
     * */
    override fun isReady() = rewardedAd?.isLoaded ?: false

    /**
     * Clean the held rewarded ad
     * */
    override fun clean() {
        // Goes through the setter, so status returns to AD_INIT.
        rewardedAd = null
    }
}
