/*
 * Loads an Audience Network native ad for one placement and hands it to the caller wrapped as
 * HdtNativeAdWrapper.Facebook, which FacebookNativeBinder later renders. load() keeps the newest
 * NativeAd and starts its request. The SDK callbacks set isLoaded and pass load, error, click and
 * impression events to the listener given to that load(). destroy() releases the kept ad and
 * resets isLoaded.
 */
package com.pribevia.ads.facebook

import android.content.Context
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.pribevia.ads.contract.HdtNativeAdContract
import com.pribevia.ads.listener.HdtNativeListener
import com.pribevia.ads.model.HdtNativeAdWrapper
import com.pribevia.ads.util.AdLogger

/**
 * Handles Facebook Audience Network native ad loading.
 */
internal class FacebookNativeAd(private val placementId: String) : HdtNativeAdContract {

    private var nativeAd: NativeAd? = null
    override var isLoaded: Boolean = false
        private set

    override fun load(context: Context, listener: HdtNativeListener?) {
        val ad = NativeAd(context, placementId)
        // Stored before loadAd so destroy() can reach it. onAdLoaded wraps the ad that loaded,
        // which a later load() or destroy() does not change.
        nativeAd = ad
        val adListener = object : NativeAdListener {
            override fun onAdLoaded(ad: Ad) {
                isLoaded = true
                AdLogger.d("FacebookNative loaded: $placementId")
                // The cast holds because this listener is attached only to a NativeAd built in
                // this method.
                listener?.onNativeLoaded(HdtNativeAdWrapper.Facebook(ad as NativeAd))
            }
            override fun onError(ad: Ad, error: AdError) {
                isLoaded = false
                AdLogger.e("FacebookNative error: ${error.errorMessage}")
                listener?.onNativeFailedToLoad(error.errorMessage)
            }
            override fun onAdClicked(ad: Ad) {
                listener?.onNativeClicked()
            }
            override fun onLoggingImpression(ad: Ad) {
                listener?.onNativeImpression()
            }
            // Media downloads raise no event for the caller.
            override fun onMediaDownloaded(ad: Ad) {}
        }
        ad.loadAd(ad
            .buildLoadAdConfig()
            .withAdListener(adListener)
            .build())
    }

    /**
     * When no ad is kept, for example before any load() or after an earlier destroy(), this only
     * resets isLoaded to false.
     */
    override fun destroy() {
        nativeAd?.destroy()
        nativeAd = null
        isLoaded = false
    }
}
