/*
 * Loads and shows one full-screen app-open ad for a single ad unit through the Google mobile ads
 * SDK, and passes its load, show, impression, click, dismiss and paid events to an optional
 * listener. load() stores the returned ad and when it arrived. show() checks that stored state,
 * attaches a fresh event callback and displays the ad. The stored ad, loadTime and isLoaded are
 * shared across these callbacks. show() depends on a prior successful load, and the ad is dropped
 * on expiry, on a show failure or on dismissal, so showing again needs another load.
 */
package com.pribevia.ads.admob

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAd
import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAdEventCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.pribevia.ads.contract.HdtAppOpenAdContract
import com.pribevia.ads.listener.HdtAppOpenListener
import com.pribevia.ads.model.AdType
import com.pribevia.ads.util.AdLogger

class AdmobAppOpenAd(
    private val adUnitId: String
) : HdtAppOpenAdContract {

    private var appOpenAd: AppOpenAd? = null
    private var loadTime = 0L
    override var isLoaded = false
        private set

    companion object {
        /**
         * 4 × 60 × 60 × 1000 = 14,400,000 ms, so an ad counts as expired four hours after it
         * loaded.
         */
        private const val EXPIRY_MS = 4 * 60 * 60 * 1000L
    }

    /**
     * elapsedRealtime counts from boot, so changes to the wall clock do not shift expiry. Before
     * any load, loadTime is 0, so this is true whenever the device has been up for more than four
     * hours.
     */
    override fun isExpired(): Boolean =
        SystemClock.elapsedRealtime() - loadTime > EXPIRY_MS

    override fun load(context: Context, listener: HdtAppOpenListener?) {
        // Each call sends a new request, and a later success overwrites the stored ad and restarts
        // its four-hour window.
        AppOpenAd.load(
            AdRequest.Builder(adUnitId).build(),
            object : AdLoadCallback<AppOpenAd> {
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    loadTime = SystemClock.elapsedRealtime()
                    isLoaded = true
                    AdLogger.d("AdmobAppOpen loaded: $adUnitId")
                    listener?.onAppOpenLoaded()
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // A failed load also discards any ad a previous load had stored.
                    appOpenAd = null
                    isLoaded = false
                    AdLogger.e("AdmobAppOpen failed: ${adError.message}")
                    listener?.onAppOpenFailedToLoad(adError.message)
                }
            }
        )
    }

    override fun show(activity: Activity, listener: HdtAppOpenListener?) {
        // Expiry is checked before presence, so an unloaded instance can report "Ad expired"
        // rather than "Ad not loaded".
        if (isExpired()) {
            appOpenAd = null
            isLoaded = false
            AdLogger.w("AdmobAppOpen expired: $adUnitId")
            listener?.onAppOpenFailedToShow("Ad expired")
            return
        }

        val ad = appOpenAd ?: run {
            listener?.onAppOpenFailedToShow("Ad not loaded")
            return
        }

        // The callback is replaced on every show, so events go to the listener passed to this
        // call, not the one given to load.
        ad.adEventCallback = object : AppOpenAdEventCallback {
            override fun onAdShowedFullScreenContent() {
                AdLogger.d("AdmobAppOpen showed: $adUnitId")
                listener?.onAppOpenShowed()
            }

            override fun onAdFailedToShowFullScreenContent(
                fullScreenContentError: FullScreenContentError
            ) {
                AdLogger.e("AdmobAppOpen failed to show: ${fullScreenContentError.message}")
                // After a show failure the ad is dropped, and the next show reports "Ad not
                // loaded" until load succeeds again.
                appOpenAd = null
                isLoaded = false
                listener?.onAppOpenFailedToShow(fullScreenContentError.message)
            }

            override fun onAdImpression() {
                listener?.onAppOpenImpression()
            }

            override fun onAdClicked() {
                listener?.onAppOpenClicked()
            }

            override fun onAdDismissedFullScreenContent() {
                AdLogger.d("AdmobAppOpen dismissed: $adUnitId")
                // A fresh ad that a later load put in its place stays.
                if (appOpenAd === ad) {
                    appOpenAd = null
                    isLoaded = false
                }
                listener?.onAppOpenDismissed()
            }

            override fun onAdPaid(adValue: AdValue) {
                listener?.onPaidEvent(adRevenueData(adValue, adUnitId, AdType.APP_OPEN, ad))
            }
        }

        // Immersive mode and the callback are set before show so they apply to this display.
        ad.setImmersiveMode(true)
        ad.show(activity)
    }
}
