/*
 * Defines the contract each ad network implements: it is initialized with the app and global
 * config, then builds ad objects from per-unit configs, returning null for formats it cannot
 * create.
 */
package com.pribevia.ads.adapter

import android.app.Application
import com.pribevia.ads.AdNetwork
import com.pribevia.ads.HdtAdsConfig
import com.pribevia.ads.contract.HdtAppOpenAdContract
import com.pribevia.ads.contract.HdtBannerAdContract
import com.pribevia.ads.contract.HdtInterstitialAdContract
import com.pribevia.ads.contract.HdtNativeAdContract
import com.pribevia.ads.contract.HdtRewardedAdContract
import com.pribevia.ads.model.HdtAdUnitConfig

interface AdNetworkAdapter {

    /**
     * Key the registry stores this adapter under; registering another adapter with the same
     * network replaces it.
     */
    val network: AdNetwork

    fun initialize(app: Application, config: HdtAdsConfig)

    fun createInterstitialAd(config: HdtAdUnitConfig): HdtInterstitialAdContract?
    fun createRewardedAd(config: HdtAdUnitConfig): HdtRewardedAdContract?
    fun createBannerAd(config: HdtAdUnitConfig): HdtBannerAdContract?
    fun createNativeAd(config: HdtAdUnitConfig): HdtNativeAdContract?

    // ── Tùy chọn — mặc định trả null cho network không hỗ trợ ─────────────
    fun createAppOpenAd(config: HdtAdUnitConfig): HdtAppOpenAdContract? = null
    /**
     * Rewarded interstitials reuse the rewarded contract, so callers treat both alike.
     */
    fun createRewardedInterstitialAd(config: HdtAdUnitConfig): HdtRewardedAdContract? = null
}
