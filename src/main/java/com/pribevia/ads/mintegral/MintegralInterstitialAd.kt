/*
 * Adapts Mintegral's new interstitial handler to the shared interstitial contract. Each load call
 * creates a fresh handler, wires its callbacks and starts the request. Load results go to the
 * listener given to load, while show-phase events go to showListener, which show sets just before
 * displaying. A listener passed to show therefore receives show, click, close and show-failure
 * events even though the callback object was built earlier in load. isLoaded turns true when
 * resources finish loading, and false on load failure or when the ad is closed.
 */
package com.pribevia.ads.mintegral

import android.app.Activity
import android.content.Context
import com.pribevia.ads.contract.HdtInterstitialAdContract
import com.pribevia.ads.listener.HdtInterstitialListener
import com.pribevia.ads.util.AdLogger
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

internal class MintegralInterstitialAd(private val unitId: String) : HdtInterstitialAdContract {

    override var isLoaded: Boolean = false
        private set

    private var handler: MBNewInterstitialHandler? = null
    /**
     * Set by each show call and read by the callbacks only when they fire, so the latest show's
     * listener gets the events; null until show is first called.
     */
    private var showListener: HdtInterstitialListener? = null

    override fun load(context: Context, listener: HdtInterstitialListener?) {
        val h = MBNewInterstitialHandler(context, "", unitId)
        h.setInterstitialVideoListener(object : NewInterstitialListener {
            // A campaign result alone does not count as loaded; the ad is treated as loaded only
            // in onResourceLoadSuccess.
            override fun onLoadCampaignSuccess(ids: MBridgeIds) {}

            override fun onResourceLoadSuccess(ids: MBridgeIds) {
                isLoaded = true
                AdLogger.d("MintegralInterstitial loaded: $unitId")
                listener?.onInterstitialLoaded()
            }

            override fun onResourceLoadFail(ids: MBridgeIds, errorMsg: String) {
                isLoaded = false
                AdLogger.e("MintegralInterstitial failed: $errorMsg")
                listener?.onInterstitialFailedToLoad(errorMsg)
            }

            // One show event from the SDK is reported both as shown and as an impression.
            override fun onAdShow(ids: MBridgeIds) {
                AdLogger.d("MintegralInterstitial showed: $unitId")
                showListener?.onInterstitialShowed()
                showListener?.onInterstitialImpression()
            }

            // Closing uses up the ad, so isLoaded drops and another load is needed before the next
            // show.
            override fun onAdClose(ids: MBridgeIds, rewardInfo: RewardInfo) {
                isLoaded = false
                AdLogger.d("MintegralInterstitial dismissed: $unitId")
                showListener?.onInterstitialDismissed()
            }

            override fun onShowFail(ids: MBridgeIds, errorMsg: String) {
                AdLogger.e("MintegralInterstitial show failed: $errorMsg")
                showListener?.onInterstitialFailedToShow(errorMsg)
            }

            override fun onAdClicked(ids: MBridgeIds) {
                showListener?.onInterstitialClicked()
            }

            override fun onVideoComplete(ids: MBridgeIds) {}
            override fun onAdCloseWithNIReward(ids: MBridgeIds, rewardInfo: RewardInfo) {}
            override fun onEndcardShow(ids: MBridgeIds) {}
        })
        h.load()
        // Assigned only after load() has been started; a show before this line sees the previous
        // handler or null.
        handler = h
    }

    override fun show(activity: Activity, listener: HdtInterstitialListener?) {
        showListener = listener
        val h = handler
        // Readiness is taken from the handler itself, not from isLoaded; if there is no handler or
        // it is not ready, the failure goes straight to the show listener with "Ad not ready".
        if (h != null && h.isReady) {
            h.show(activity)
        } else {
            AdLogger.w("MintegralInterstitial: not ready")
            listener?.onInterstitialFailedToShow("Ad not ready")
        }
    }
}
