package com.pribevia.ads.facebook

import android.app.Application
import com.facebook.ads.AudienceNetworkAds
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

/**
 * Facebook Audience Network implementation of [AdNetworkAdapter].
 *
 * Optionally pass [appId] / [clientToken] in code to set them on the Facebook SDK at
 * runtime; otherwise they are taken from the AndroidManifest.
 */
class FacebookNetworkAdapter(
    private val appId: String? = null,
    private val clientToken: String? = null
) : AdNetworkAdapter {

    override val network: AdNetwork = AdNetwork.FACEBOOK

    override fun initialize(app: Application, config: HdtAdsConfig) {
        // The Facebook native binder is registered so Facebook native wrappers can be rendered.
        NativeRendererRegistry.register(FacebookNativeBinder)
        // Runs before AudienceNetworkAds.initialize so in-code ids are set when the SDK starts.
        applyFacebookIds()
        AudienceNetworkAds.initialize(app)
        AdLogger.i("FacebookNetworkAdapter: initialized (appId=${appId ?: "from manifest"})", TAG)
    }

    /**
     * Pushes in-code APPLICATION_ID/CLIENT_TOKEN into the Facebook SDK through reflective
     * calls against `com.facebook.FacebookSdk`, if that class is on the classpath.
     */
    private fun applyFacebookIds() {
        // With neither value given, the manifest entries are used and no reflection happens.
        if (appId == null && clientToken == null) return
        val fbClass = try {
            // Looked up by name so the core Facebook SDK is not a compile-time dependency.
            Class.forName("com.facebook.FacebookSdk")
        } catch (_: ClassNotFoundException) {
            AdLogger.w(
                "FacebookNetworkAdapter: FacebookSdk not on classpath — " +
                    "appId/clientToken must be declared in AndroidManifest.xml",
                TAG
            )
            return
        }
        appId?.let {
            // These are static methods, so invoke gets a null receiver. Only a missing class is
            // caught, so a missing method or a failing call throws out of initialize().
            fbClass.getMethod("setApplicationId", String::class.java).invoke(null, it)
        }
        clientToken?.let {
            fbClass.getMethod("setClientToken", String::class.java).invoke(null, it)
        }
    }

    /**
     * The ad unit id is used directly as the Audience Network placement id.
     */
    override fun createInterstitialAd(config: HdtAdUnitConfig): HdtInterstitialAdContract =
        FacebookInterstitialAd(config.adUnitId)

    override fun createRewardedAd(config: HdtAdUnitConfig): HdtRewardedAdContract =
        FacebookRewardedAd(config.adUnitId)

    /** App-open ads are not provided by this adapter. */
    override fun createAppOpenAd(config: HdtAdUnitConfig): HdtAppOpenAdContract? = null

    override fun createBannerAd(config: HdtAdUnitConfig): HdtBannerAdContract =
        FacebookBannerAd(config.adUnitId)

    override fun createNativeAd(config: HdtAdUnitConfig): HdtNativeAdContract =
        FacebookNativeAd(config.adUnitId)

    companion object {
        private const val TAG = "FacebookAdapter"
    }
}
