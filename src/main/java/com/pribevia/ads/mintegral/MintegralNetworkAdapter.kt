/*
 * Plugs Mintegral into the ads framework. initialize registers the native binder and starts the
 * Mintegral SDK with the app id and key. Each create method then builds a wrapper for one format
 * from the ad unit id in the config. No app-open format is offered, and createAppOpenAd returns
 * null. The SDK is started only in initialize, so that call has to come before any ad is loaded.
 */
package com.pribevia.ads.mintegral

import android.app.Application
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
import com.mbridge.msdk.out.MBridgeSDKFactory

class MintegralNetworkAdapter(
    private val appId: String,
    private val appKey: String,
) : AdNetworkAdapter {

    override val network = AdNetwork.MINTEGRAL

    override fun initialize(app: Application, config: HdtAdsConfig) {
        // The binder is registered before the SDK starts, so native ads loaded later can already
        // be rendered.
        NativeRendererRegistry.register(MintegralNativeBinder)
        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        val configMap = sdk.getMBConfigurationMap(appId, appKey)
        sdk.init(configMap, app)
        AdLogger.i("MintegralNetworkAdapter: initialized (appId=$appId)")
    }

    /**
     * Each call builds a new wrapper with no shared state, so two configs with the same unit id
     * get independent instances.
     */
    override fun createInterstitialAd(config: HdtAdUnitConfig): HdtInterstitialAdContract =
        MintegralInterstitialAd(config.adUnitId)

    override fun createRewardedAd(config: HdtAdUnitConfig): HdtRewardedAdContract =
        MintegralRewardedAd(config.adUnitId)

    override fun createBannerAd(config: HdtAdUnitConfig): HdtBannerAdContract =
        MintegralBannerAd(config.adUnitId)

    override fun createNativeAd(config: HdtAdUnitConfig): HdtNativeAdContract =
        MintegralNativeAd(config.adUnitId)

    /**
     * Returns null to signal that this network provides no app-open ad.
     */
    override fun createAppOpenAd(config: HdtAdUnitConfig): HdtAppOpenAdContract? = null
}
