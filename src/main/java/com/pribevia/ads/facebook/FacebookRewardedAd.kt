/*
 * Adapts a Facebook Audience Network rewarded video to HdtRewardedAdContract, holding one ad and a
 * loaded flag. Load results reach the listener given to load, while click, impression, reward and
 * close events reach whichever listener the latest show stored. Closing the video clears the flag,
 * so each show needs a fresh load.
 */
package com.pribevia.ads.facebook

import android.app.Activity
import android.content.Context
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener
import com.pribevia.ads.contract.HdtRewardedAdContract
import com.pribevia.ads.listener.HdtRewardedListener
import com.pribevia.ads.util.AdLogger

/**
 * Facebook Audience Network Rewarded Video adapter.
 *
 * @param placementId Facebook AN placement ID.
 */
internal class FacebookRewardedAd(
    private val placementId: String
) : HdtRewardedAdContract {

    private var rewardedAd: RewardedVideoAd? = null
    private var loaded: Boolean = false
    /**
     * Read by the SDK callbacks; events arriving before any show call go nowhere.
     */
    private var showListener: HdtRewardedListener? = null

    override val isLoaded: Boolean get() = loaded

    override fun load(context: Context, listener: HdtRewardedListener?) {
        rewardedAd?.destroy() // the ad a new load replaces is released
        val ad = RewardedVideoAd(context, placementId)
        val callback = object : RewardedVideoAdListener {
            override fun onAdLoaded(ad: Ad) {
                loaded = true
                AdLogger.d("FacebookRewarded loaded: $placementId")
                listener?.onRewardedLoaded()
            }
            override fun onAdClicked(ad: Ad) { showListener?.onRewardedClicked() }
            override fun onLoggingImpression(ad: Ad) { showListener?.onRewardedImpression() }

            override fun onError(ad: Ad, error: AdError) {
                loaded = false
                AdLogger.e("FacebookRewarded error: ${error.errorMessage}")
                listener?.onRewardedFailedToLoad(error.errorMessage)
            }

            override fun onRewardedVideoCompleted() {
                // Every completion grants the fixed type "reward" and amount 1.
                showListener?.onUserEarnedReward("reward", 1)
            }

            override fun onRewardedVideoClosed() {
                loaded = false
                AdLogger.d("FacebookRewarded dismissed: $placementId")
                showListener?.onRewardedDismissed()
            }
        }
        ad.loadAd(ad.buildLoadAdConfig().withAdListener(callback).build())
        // The ad is stored as soon as loading starts, so a show before onAdLoaded fails the
        // isAdLoaded check.
        rewardedAd = ad
    }

    override fun show(activity: Activity, listener: HdtRewardedListener?) {
        // The listener is stored before the check, so even a failed show replaces the one
        // receiving later events.
        showListener = listener
        val ad = rewardedAd
        if (ad == null || !ad.isAdLoaded) {
            listener?.onRewardedFailedToShow("Ad not loaded")
            return
        }
        // Reported before ad.show() runs, not from an SDK callback.
        listener?.onRewardedShowed()
        ad.show()
    }
}
