/*
 * Loads a fixed 320x50 Pangle banner for one ad unit and exposes it through the banner contract,
 * forwarding load results, impressions and clicks to the optional listener. load stores the
 * delivered banner in ad and sets loaded, and getAdView and show read that banner, so show does
 * nothing until a load has succeeded. destroy releases the banner and clears both fields, so
 * getAdView returns null until another load succeeds.
 */
package com.pribevia.ads.pangle

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.pribevia.ads.contract.HdtBannerAdContract
import com.pribevia.ads.listener.HdtBannerListener
import com.pribevia.ads.model.BannerConfig
import com.pribevia.ads.util.AdLogger
import com.pribevia.ads.view.BannerAttach

class PangleBannerAd(private val unitId: String) : HdtBannerAdContract {

    /**
     * The current banner. Each successful load replaces it, and destroy clears it to null.
     */
    private var ad: PAGBannerAd? = null
    private var loaded = false

    override fun getAdView(): View? = ad?.bannerView

    override val isLoaded: Boolean get() = loaded

    override fun load(context: Context, config: BannerConfig, listener: HdtBannerListener?) {
        val request = PAGBannerRequest(PAGBannerSize.BANNER_W_320_H_50)

        PAGBannerAd.loadAd(unitId, request, object : PAGBannerAdLoadListener {
            override fun onError(code: Int, msg: String) {
                // A failed reload clears loaded but keeps any earlier banner in ad, so getAdView
                // can still return that older banner.
                loaded = false
                AdLogger.e("PangleBanner failed: code=$code msg=$msg")
                listener?.onBannerFailedToLoad(msg)
            }

            override fun onAdLoaded(bannerAd: PAGBannerAd) {
                loaded = true
                ad?.destroy() // the banner this one replaces is released
                ad = bannerAd
                // A fresh interaction listener is attached to each new banner, so impressions and
                // clicks go to the listener passed to the load that delivered it.
                bannerAd.setAdInteractionListener(object : PAGBannerAdInteractionListener {
                    override fun onAdShowed() {
                        listener?.onBannerImpression()
                    }

                    override fun onAdClicked() {
                        listener?.onBannerClicked()
                    }

                    override fun onAdDismissed() {}
                })
                AdLogger.d("PangleBanner loaded: $unitId")
                // onBannerLoaded fires only after ad is assigned, so the listener can call show
                // from inside this callback.
                listener?.onBannerLoaded()
            }
        })
    }

    override fun show(container: ViewGroup) {
        // Before any successful load, or after destroy, this returns without touching the
        // container.
        val adView = getAdView() ?: return
        BannerAttach.attach(container, adView)
    }

    override fun destroy() {
        ad?.destroy()
        ad = null
        loaded = false
    }
}
