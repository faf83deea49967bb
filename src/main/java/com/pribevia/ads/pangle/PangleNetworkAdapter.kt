/*
 * Connects Pangle to the ad framework as an AdNetworkAdapter. initialize registers the Pangle
 * native binder and starts the Pangle SDK with the app id. The create methods each build one
 * Pangle ad object for an ad unit config. The outcome of initialization is only logged, so ad
 * objects can be created whether or not the SDK started.
 */
package com.pribevia.ads.pangle

import android.app.Application

import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.pribevia.ads.AdNetwork
import com.pribevia.ads.HdtAdsConfig
import com.pribevia.ads.adapter.AdNetworkAdapter
import com.pribevia.ads.contract.HdtAppOpenAdContract
import com.pribevia.ads.contract.HdtBannerAdContract
import com.pribevia.ads.contract.HdtInterstitialAdContract
import com.pribevia.ads.contract.HdtNativeAdContract
import com.pribevia.ads.contract.HdtRewardedAdContract
import com.pribevia.ads.model.HdtAdUnitConfig
import com.pribevia.ads.render.NativeRendererRegistry
import com.pribevia.ads.util.AdLogger

class PangleNetworkAdapter(private val appId: String) : AdNetworkAdapter {

    override val network = AdNetwork.PANGLE

    override fun initialize(app: Application, config: HdtAdsConfig) {
        // The binder is registered before SDK init begins, so the registration does not depend on
        // the init result.
        NativeRendererRegistry.register(PangleNativeBinder)
        val pangleConfig = PAGConfig.Builder()
            .appId(appId)
            .debugLog(config.isDebug)
            .build()
        PAGSdk.init(app, pangleConfig, object : PAGSdk.PAGInitCallback {
            override fun success() {
                AdLogger.i("PangleNetworkAdapter: initialized (appId=$appId)")
            }
            // A failure is only logged, and no field records it for later calls.
            override fun fail(code: Int, msg: String) {
                AdLogger.e("PangleNetworkAdapter: init failed code=$code msg=$msg")
            }
        })
    }

    /**
     * Each call returns a new instance with its own state, identified only by adUnitId.
     */
    override fun createInterstitialAd(config: HdtAdUnitConfig): HdtInterstitialAdContract =
        PangleInterstitialAd(config.adUnitId)

    override fun createRewardedAd(config: HdtAdUnitConfig): HdtRewardedAdContract =
        PangleRewardedAd(config.adUnitId)

    override fun createBannerAd(config: HdtAdUnitConfig): HdtBannerAdContract =
        PangleBannerAd(config.adUnitId)

    override fun createNativeAd(config: HdtAdUnitConfig): HdtNativeAdContract =
        PangleNativeAd(config.adUnitId)

    // App open ads are not offered through Pangle here.
    override fun createAppOpenAd(config: HdtAdUnitConfig): HdtAppOpenAdContract? = null
}
