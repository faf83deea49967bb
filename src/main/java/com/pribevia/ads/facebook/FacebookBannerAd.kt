/*
 * Wraps an Audience Network banner that is 50 dp high, for one placement. load() builds a new
 * AdView, starts its request and keeps it. The SDK callbacks set isLoaded and pass load, error,
 * click and impression events to the caller's listener. show() hands the kept view to a container.
 * destroy() releases the view and clears the state, so show() does nothing until load() runs
 * again.
 */
package com.pribevia.ads.facebook

import android.content.Context
import android.view.ViewGroup
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.pribevia.ads.contract.HdtBannerAdContract
import com.pribevia.ads.listener.HdtBannerListener
import com.pribevia.ads.model.BannerConfig
import com.pribevia.ads.util.AdLogger
import com.pribevia.ads.view.BannerAttach

internal class FacebookBannerAd(private val placementId: String) : HdtBannerAdContract {

    private var adView: AdView? = null
    override fun getAdView() = adView
    override var isLoaded: Boolean = false
        private set

    override fun load(context: Context, config: BannerConfig, listener: HdtBannerListener?) {
        adView?.destroy() // the banner a new load replaces is released
        val banner = AdView(context, placementId, AdSize.BANNER_HEIGHT_50)
        val adListener = object : AdListener {
            override fun onAdLoaded(ad: Ad) {
                isLoaded = true
                AdLogger.d("FacebookBanner loaded: $placementId")
                listener?.onBannerLoaded()
            }
            override fun onError(ad: Ad, error: AdError) {
                isLoaded = false
                AdLogger.e("FacebookBanner error: ${error.errorMessage}")
                listener?.onBannerFailedToLoad(error.errorMessage)
            }
            override fun onAdClicked(ad: Ad) {
                listener?.onBannerClicked()
            }
            override fun onLoggingImpression(ad: Ad) {
                listener?.onBannerImpression()
            }
        }
        banner.loadAd(banner
            .buildLoadAdConfig()
            .withAdListener(adListener)
            .build())
        // The view is stored right after its request starts, before any callback arrives, so
        // show() can attach it while it is still loading and destroy() can release it.
        adView = banner
    }

    override fun show(container: ViewGroup) {
        adView?.let { BannerAttach.attach(container, it) }
    }

    override fun destroy() {
        adView?.destroy()
        adView = null
        isLoaded = false
    }
}
