/*
 * Wraps an interstitial contract and keeps the inherited status in step with it.
 */
package com.pribevia.ads.model

import com.pribevia.ads.contract.HdtInterstitialAdContract

class HdtInterstitialAd() : HdtAdHandle() {
    var interstitialAd: HdtInterstitialAdContract? = null
        set(value) {
            field = value
            // Assigning an ad marks it AD_LOADED; assigning null resets to AD_INIT.
            status = if (value != null) AdStatus.AD_LOADED else AdStatus.AD_INIT
        }

    /**
     * Sets status with no ad attached, so isReady stays false whatever status is given.
     */
    constructor(status: AdStatus) : this() {
        this.status = status
    }

    constructor(interstitialAd: HdtInterstitialAdContract) : this() {
        this.interstitialAd = interstitialAd
    }

    /**
     * Checks the wrapped ad's own isLoaded rather than status, so a null ad reads as not ready.
     */
    override fun isReady(): Boolean = interstitialAd?.isLoaded == true
    override fun clean() { interstitialAd = null }
}
