/*
 * Wraps one AdMob interstitial ad unit behind HdtInterstitialAdContract. load asks the SDK for an
 * ad, and its callback stores the result in interstitialAd and loaded, which isLoaded reports.
 * show reads that stored ad, attaches an event callback that forwards full-screen events to the
 * listener, and then displays the ad. A failed load, a failed show or a dismissal clears the
 * stored ad. A successful load has to complete before show, or show reports "Ad not loaded" and
 * returns.
 */
package com.pribevia.ads.admob

import android.app.Activity
import android.content.Context
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAdEventCallback
import com.pribevia.ads.contract.HdtInterstitialAdContract
import com.pribevia.ads.listener.HdtInterstitialListener
import com.pribevia.ads.model.AdType
import com.pribevia.ads.util.AdLogger

internal class AdmobInterstitialAd(
    private val adUnitId: String,
) : HdtInterstitialAdContract {

    /**
     * Holds the ad from the latest successful load; show reads it and the load and show callbacks
     * set or clear it.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Backs isLoaded and is kept in step with interstitialAd by every callback that sets or clears
     * it.
     */
    private var loaded = false

    override val isLoaded: Boolean get() = loaded

    override fun load(context: Context, listener: HdtInterstitialListener?) {
        val adRequest = AdRequest.Builder(adUnitId).build()

        // The result arrives later through this callback, so isLoaded keeps its earlier value
        // until one of these methods runs.
        InterstitialAd.load(adRequest, object : AdLoadCallback<InterstitialAd> {
            override fun onAdLoaded(ad: InterstitialAd) {
                interstitialAd = ad
                loaded = true
                AdLogger.d("AdmobInterstitial loaded: $adUnitId")
                listener?.onInterstitialLoaded()
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                // A failed reload also drops an ad that was already ready, so the next show
                // reports "Ad not loaded".
                interstitialAd = null
                loaded = false
                AdLogger.e("AdmobInterstitial failed: ${error.message}")
                listener?.onInterstitialFailedToLoad(error.message)
            }
        })
    }

    override fun show(activity: Activity, listener: HdtInterstitialListener?) {
        // Copied into a local so that the null check, the callbacks and the identity check on
        // dismissal all refer to the ad that is being shown.
        val ad = interstitialAd
        if (ad == null) {
            listener?.onInterstitialFailedToShow("Ad not loaded")
            return
        }

        // The callback is attached on each show, so events go to the listener passed to show, not
        // the one passed to load.
        ad.setAdEventCallback(object : InterstitialAdEventCallback {
            override fun onAdShowedFullScreenContent() {
                AdLogger.d("AdmobInterstitial showed: $adUnitId")
                listener?.onInterstitialShowed()
            }

            override fun onAdFailedToShowFullScreenContent(fullScreenContentError: FullScreenContentError) {
                AdLogger.e("AdmobInterstitial failed to show: ${fullScreenContentError.message}")
                interstitialAd = null
                loaded = false
                listener?.onInterstitialFailedToShow(fullScreenContentError.message)
            }

            override fun onAdImpression() {
                listener?.onInterstitialImpression()
            }

            override fun onAdClicked() {
                listener?.onInterstitialClicked()
            }

            override fun onAdDismissedFullScreenContent() {
                AdLogger.d("AdmobInterstitial dismissed: $adUnitId")
                // Clearing here makes the next show report "Ad not loaded" until a new load
                // completes, unless a later load has already put a fresh ad in its place.
                if (interstitialAd === ad) {
                    interstitialAd = null
                    loaded = false
                }
                listener?.onInterstitialDismissed()
            }

            override fun onAdPaid(value: AdValue) {
                // Uses the ad captured at show time, so the revenue data names the ad that was
                // shown even if a later load replaces the field.
                listener?.onPaidEvent(adRevenueData(value, adUnitId, AdType.INTERSTITIAL, ad))
            }
        })

        ad.immersiveMode = true
        ad.show(activity)
    }
}
