/*
 * Connects the AdMob SDK to the library's adapter interface. initialize() registers the AdMob
 * native binder, then looks up an app ID from the constructor or the manifest, applies any test
 * device IDs, and starts SDK initialization on a background thread. The create methods return a
 * new per-format ad wrapper on each call. If no app ID is found, initialization logs an error and
 * stops before the SDK is touched.
 */
package com.pribevia.ads.admob

import android.app.Application
import android.content.pm.PackageManager
import com.google.android.libraries.ads.mobile.sdk.MobileAds
import com.google.android.libraries.ads.mobile.sdk.common.RequestConfiguration
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig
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
 * A non-null appId takes precedence over the manifest value; if it is null, the manifest meta-data
 * is the only source.
 */
class AdmobNetworkAdapter(private val appId: String? = null) : AdNetworkAdapter {

    override val network = AdNetwork.ADMOB

    override fun initialize(app: Application, config: HdtAdsConfig) {
        // This runs before the app ID check, so the binder stays registered even when
        // initialization is abandoned below.
        NativeRendererRegistry.register(AdmobNativeBinder)

        val resolvedAppId = resolveAppId(app)
        if (resolvedAppId == null) {
            AdLogger.e(
                "AdmobNetworkAdapter: App ID missing — pass it to " +
                    "AdmobNetworkAdapter(appId) or add " +
                    "<meta-data android:name=\"com.google.android.gms.ads.APPLICATION_ID\" .../> " +
                    "to AndroidManifest.xml. AdMob will not initialize.",
                tag = TAG
            )
            return
        }

        // The request configuration is set before initialize so that test device IDs apply from
        // the first request; an empty list leaves the SDK defaults as they are.
        if (config.testDeviceIds.isNotEmpty()) {
            MobileAds.setRequestConfiguration(
                RequestConfiguration.Builder()
                    .setTestDeviceIds(config.testDeviceIds)
                    .build()
            )
        }
        // initialize() returns at once while the SDK finishes on this thread, and the log in the
        // completion callback is the only sign that it is ready.
        Thread {
            MobileAds.initialize(app, InitializationConfig.Builder(resolvedAppId).build()) {
                AdLogger.i("AdmobNetworkAdapter: MobileAds initialized", tag = TAG)
            }
        }.start()
    }

    private fun resolveAppId(app: Application): String? {
        // Any exception while reading package info is logged and treated as no manifest ID, and a
        // manifest without meta-data also gives null through the safe calls.
        val manifestAppId = try {
            app.packageManager
                .getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
                .metaData
                ?.getString("com.google.android.gms.ads.APPLICATION_ID")
        } catch (e: Exception) {
            AdLogger.w("AdmobNetworkAdapter: Could not read manifest metadata", tag = TAG)
            null
        }

        // A conflict only produces a warning; for example, constructor "X" and manifest "Y" logs a
        // mismatch and returns "X".
        if (appId != null && manifestAppId != null && appId != manifestAppId) {
            AdLogger.w(
                "AdmobNetworkAdapter: App ID mismatch — constructor=\"$appId\", " +
                "manifest=\"$manifestAppId\".",
                tag = TAG
            )
        }

        return appId ?: manifestAppId
    }

    /**
     * Each factory builds a new wrapper from the unit's adUnitId alone and caches nothing, so the
     * caller owns that instance's load and show cycle.
     */
    override fun createInterstitialAd(config: HdtAdUnitConfig): HdtInterstitialAdContract =
        AdmobInterstitialAd(config.adUnitId)

    override fun createRewardedAd(config: HdtAdUnitConfig): HdtRewardedAdContract =
        AdmobRewardedAd(config.adUnitId)

    override fun createRewardedInterstitialAd(config: HdtAdUnitConfig): HdtRewardedAdContract =
        AdmobRewardedInterstitialAd(config.adUnitId)

    override fun createBannerAd(config: HdtAdUnitConfig): HdtBannerAdContract =
        AdmobBannerAd(config.adUnitId)

    override fun createNativeAd(config: HdtAdUnitConfig): HdtNativeAdContract =
        AdmobNativeAd(config.adUnitId)

    override fun createAppOpenAd(config: HdtAdUnitConfig): HdtAppOpenAdContract =
        AdmobAppOpenAd(config.adUnitId)

    companion object {
        private const val TAG = "AdmobAdapter"
    }
}
