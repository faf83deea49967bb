/*
 * Loads AdMob native ads for one ad unit and holds only the newest one. Each loaded ad replaces
 * and destroys the previous one. It gets an event callback that forwards impressions, clicks and
 * paid events to the listener, and it is handed to the listener wrapped as
 * HdtNativeAdWrapper.Admob for a binder to render. destroy releases the held ad and resets
 * isLoaded.
 */
package com.pribevia.ads.admob

import android.content.Context
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdEventCallback
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoader
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoaderCallback
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdRequest
import com.pribevia.ads.contract.HdtNativeAdContract
import com.pribevia.ads.listener.HdtNativeListener
import com.pribevia.ads.model.AdType
import com.pribevia.ads.model.HdtNativeAdWrapper
import com.pribevia.ads.util.AdLogger

internal class AdmobNativeAd(
    private val adUnitId: String,
) : HdtNativeAdContract {

    private var nativeAd: NativeAd? = null
    private var loaded = false

    override val isLoaded: Boolean get() = loaded

    override fun load(context: Context, listener: HdtNativeListener?) {
        // Requests only the NATIVE ad type.
        val request = NativeAdRequest.Builder(
            adUnitId,
            listOf(NativeAd.NativeAdType.NATIVE)
        ).build()

        NativeAdLoader.load(request, object : NativeAdLoaderCallback {
            override fun onNativeAdLoaded(ad: NativeAd) {
                // Releases the earlier ad before storing the new one, so repeated loads on one
                // instance keep a single live ad.
                nativeAd?.destroy()
                nativeAd = ad
                loaded = true

                ad.setAdEventCallback(object : NativeAdEventCallback {
                    override fun onAdImpression() {
                        listener?.onNativeImpression()
                    }

                    override fun onAdClicked() {
                        listener?.onNativeClicked()
                    }

                    override fun onAdPaid(value: AdValue) {
                        // ad is the one captured at load time, so its revenue data stays tied to
                        // it after later loads.
                        listener?.onPaidEvent(adRevenueData(value, adUnitId, AdType.NATIVE, ad))
                    }
                })

                AdLogger.d("AdmobNative loaded: $adUnitId")
                listener?.onNativeLoaded(HdtNativeAdWrapper.Admob(ad))
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                // Only the flag is reset; any earlier ad stays in nativeAd until a later
                // successful load or destroy.
                loaded = false
                AdLogger.e("AdmobNative failed: ${error.message}")
                listener?.onNativeFailedToLoad(error.message)
            }
        })
    }

    override fun destroy() {
        // The safe call lets destroy run when nothing was loaded, or run twice in a row.
        nativeAd?.destroy()
        nativeAd = null
        loaded = false
    }
}
