/*
 * Loads an anchored banner into a new SDK AdView for one ad unit and forwards its events to an
 * optional listener. load() builds a request that is either adaptive to the screen width or
 * fixed-size, and it may add a collapsible placement extra. show() hands the current view to
 * BannerAttach for placement in a container. destroy() releases the view and clears the loaded
 * flag. The adView field is the only view reference and is replaced on each load.
 */
package com.pribevia.ads.admob

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.google.android.libraries.ads.mobile.sdk.banner.AdSize
import com.google.android.libraries.ads.mobile.sdk.banner.AdView
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdEventCallback
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRequest
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.pribevia.ads.contract.HdtBannerAdContract
import com.pribevia.ads.listener.HdtBannerListener
import com.pribevia.ads.model.AdType
import com.pribevia.ads.model.BannerConfig
import com.pribevia.ads.model.BannerSize
import com.pribevia.ads.model.CollapsibleGravity
import com.pribevia.ads.util.AdLogger
import com.pribevia.ads.view.BannerAttach

class AdmobBannerAd(
    internal val adUnitId: String
) : HdtBannerAdContract {

    private var adView: AdView? = null
    override var isLoaded = false
        private set

    override fun getAdView(): AdView? = adView

    override fun load(context: Context, config: BannerConfig, listener: HdtBannerListener?) {
        // A new AdView is created on every call and becomes what getAdView() and show() return
        // immediately, before its load completes. The view it replaces is destroyed.
        adView?.destroy()
        val view = AdView(context).also { adView = it }
        view.loadAd(
            buildAdRequest(context, config),
            object : AdLoadCallback<BannerAd> {
                override fun onAdLoaded(ad: BannerAd) {
                    isLoaded = true
                    AdLogger.d("AdmobBanner loaded: $adUnitId (collapsible=${config.collapsible})")
                    // Events are wired only after a successful load, so a failed load leaves no
                    // event callback attached.
                    ad.adEventCallback = object : BannerAdEventCallback {
                        // The elvis to Unit keeps each expression body typed Unit when the
                        // listener is null.
                        override fun onAdImpression() = listener?.onBannerImpression() ?: Unit
                        override fun onAdClicked() = listener?.onBannerClicked() ?: Unit
                        override fun onAdShowedFullScreenContent() = listener?.onBannerOpened() ?: Unit
                        override fun onAdDismissedFullScreenContent() = listener?.onBannerClosed() ?: Unit
                        override fun onAdPaid(adValue: AdValue) =
                            listener?.onPaidEvent(adRevenueData(adValue, adUnitId, AdType.BANNER, ad)) ?: Unit
                    }
                    listener?.onBannerLoaded()
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    isLoaded = false
                    AdLogger.e("AdmobBanner failed: ${adError.message}")
                    listener?.onBannerFailedToLoad(adError.message)
                }
            }
        )
    }

    private fun adaptiveSize(context: Context): AdSize {
        val dm = context.resources.displayMetrics
        // Converts pixels to dp for the SDK, e.g. 1080 px at density 2.75 gives 392.7, which
        // truncates to 392.
        val width = (dm.widthPixels / dm.density).toInt()
        // The SDK picks the banner height for that width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, width)
    }

    private fun buildAdRequest(context: Context, config: BannerConfig): BannerAdRequest {
        val size = when (config.size) {
            BannerSize.ADAPTIVE -> adaptiveSize(context)
            BannerSize.FIXED -> AdSize.BANNER
        }
        val builder = BannerAdRequest.Builder(adUnitId, size)
        // A null collapsible setting sends no extras, giving an ordinary banner. Any gravity other
        // than BOTTOM is sent as "top".
        config.collapsible?.let { gravity ->
            val placement = if (gravity == CollapsibleGravity.BOTTOM) "bottom" else "top"
            builder.setGoogleExtrasBundle(Bundle().apply { putString("collapsible", placement) })
        }
        return builder.build()
    }

    override fun show(container: ViewGroup) {
        // Does nothing if load has never run or destroy cleared the view.
        val v = getAdView() ?: return
        BannerAttach.attach(container, v)
    }

    override fun destroy() {
        getAdView()?.destroy()
        // Clearing the reference makes a later show a no-op until load creates a new view.
        adView = null
        isLoaded = false
    }
}
