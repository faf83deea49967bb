/*
 * Loads and shows a Pangle interstitial for one ad unit, relaying its events to
 * HdtInterstitialListener callbacks. load stores the delivered ad and sets loaded. show checks
 * both, attaches an interaction listener and then displays the ad. On dismissal the ad and the
 * flag are cleared, so load must run again before another show can succeed.
 */
package com.pribevia.ads.pangle

import android.app.Activity
import android.content.Context

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
import com.pribevia.ads.contract.HdtInterstitialAdContract
import com.pribevia.ads.listener.HdtInterstitialListener
import com.pribevia.ads.util.AdLogger

class PangleInterstitialAd(
    private val unitId: String
) : HdtInterstitialAdContract {

    private var ad: PAGInterstitialAd? = null
    private var loaded = false

    override val isLoaded: Boolean get() = loaded

    override fun load(context: Context, listener: HdtInterstitialListener?) {
        PAGInterstitialAd.loadAd(unitId, PAGInterstitialRequest(), object : PAGInterstitialAdLoadListener {
            override fun onError(code: Int, msg: String) {
                // A failed load keeps any earlier ad but clears loaded, so show will refuse to
                // display it.
                loaded = false
                AdLogger.e("PangleInterstitial failed: code=$code msg=$msg")
                listener?.onInterstitialFailedToLoad(msg)
            }
            override fun onAdLoaded(interstitialAd: PAGInterstitialAd) {
                loaded = true
                ad = interstitialAd
                AdLogger.d("PangleInterstitial loaded: $unitId")
                listener?.onInterstitialLoaded()
            }
        })
    }

    override fun show(activity: Activity, listener: HdtInterstitialListener?) {
        // The field is copied into a local so that the null check and the later calls use the same
        // ad, even if a callback clears the field in between.
        val currentAd = ad
        if (currentAd == null || !isLoaded) {
            AdLogger.w("PangleInterstitial: not ready")
            // The refusal is reported through the listener passed to show, not the one given to
            // load.
            listener?.onInterstitialFailedToShow("Ad not ready")
            return
        }

        // The listener is set just before showing, so the events of this display reach the
        // listener given to this call.
        currentAd.setAdInteractionListener(object : PAGInterstitialAdInteractionListener {
            override fun onAdShowed() {
                AdLogger.d("PangleInterstitial showed: $unitId")
                listener?.onInterstitialShowed()
                // Both callbacks fire together on the SDK's showed event, so an impression is
                // counted exactly when the ad is shown.
                listener?.onInterstitialImpression()
            }
            override fun onAdClicked() { listener?.onInterstitialClicked() }
            override fun onAdDismissed() {
                // Clearing the state here is what forces a new load, and a repeated show now takes
                // the not-ready path.
                loaded = false
                ad = null
                AdLogger.d("PangleInterstitial dismissed: $unitId")
                listener?.onInterstitialDismissed()
            }
        })
        currentAd.show(activity)
    }
}
