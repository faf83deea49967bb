/*
 * Loads and shows an Audience Network interstitial for one placement. load() releases the earlier
 * ad, builds a new one and attaches one SDK listener to it. Load results go to the listener given
 * to load(). Display, dismiss, click and impression events go to the listener stored by the latest
 * show(). isLoaded turns true on a successful load and false on an error or a dismissal, so a
 * shown ad needs a new load() before it counts as loaded again.
 */
package com.pribevia.ads.facebook

import android.app.Activity
import android.content.Context
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.pribevia.ads.contract.HdtInterstitialAdContract
import com.pribevia.ads.listener.HdtInterstitialListener
import com.pribevia.ads.util.AdLogger

/**
 * Handles Facebook Audience Network interstitial ad loading and display.
 */
internal class FacebookInterstitialAd(private val placementId: String) : HdtInterstitialAdContract {

    private var interstitialAd: InterstitialAd? = null
    /**
     * show() sets this before displaying the ad, because the SDK listener built in load() can only
     * reach the show-time listener through this field.
     */
    private var showListener: HdtInterstitialListener? = null
    override var isLoaded: Boolean = false
        private set

    override fun load(context: Context, listener: HdtInterstitialListener?) {
        interstitialAd?.destroy() // the ad a new load replaces is released
        val ad = InterstitialAd(context, placementId)
        val adListener = object : InterstitialAdListener {
            override fun onAdLoaded(ad: Ad) {
                isLoaded = true
                AdLogger.d("FacebookInterstitial loaded: $placementId")
                listener?.onInterstitialLoaded()
            }
            override fun onError(ad: Ad, error: AdError) {
                isLoaded = false
                AdLogger.e("FacebookInterstitial error: ${error.errorMessage}")
                listener?.onInterstitialFailedToLoad(error.errorMessage)
            }
            override fun onInterstitialDisplayed(ad: Ad) {
                AdLogger.d("FacebookInterstitial showed: $placementId")
                showListener?.onInterstitialShowed()
            }
            override fun onInterstitialDismissed(ad: Ad) {
                isLoaded = false
                AdLogger.d("FacebookInterstitial dismissed: $placementId")
                showListener?.onInterstitialDismissed()
            }
            override fun onAdClicked(ad: Ad) {
                showListener?.onInterstitialClicked()
            }
            override fun onLoggingImpression(ad: Ad) {
                showListener?.onInterstitialImpression()
            }
        }
        ad.loadAd(ad
            .buildLoadAdConfig()
            .withAdListener(adListener)
            .build())
        interstitialAd = ad
    }

    override fun show(activity: Activity, listener: HdtInterstitialListener?) {
        showListener = listener
        val ad = interstitialAd
        // This checks the SDK's own loaded flag rather than isLoaded. When load() never ran or its
        // request is still pending, the caller gets a failure callback instead of a display.
        if (ad != null && ad.isAdLoaded) {
            ad.show()
        } else {
            listener?.onInterstitialFailedToShow("Ad not loaded")
        }
    }
}
