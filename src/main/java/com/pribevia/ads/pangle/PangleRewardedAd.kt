/*
 * Wraps a Pangle rewarded ad for one unit id behind the shared rewarded-ad contract. load requests
 * an ad, stores it with a loaded flag and reports the outcome to the optional listener. show works
 * only after a successful load. It attaches an interaction listener that forwards show, click,
 * reward and dismissal events, and dismissal clears the stored ad, so another load is needed
 * before the next show.
 */
package com.pribevia.ads.pangle

import android.app.Activity
import android.content.Context
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import com.pribevia.ads.contract.HdtRewardedAdContract
import com.pribevia.ads.listener.HdtRewardedListener
import com.pribevia.ads.util.AdLogger

/**
 * Pangle implementation for [HdtRewardedAdContract].
 */
internal class PangleRewardedAd(private val unitId: String) : HdtRewardedAdContract {

    /**
     * The ad and the flag together mark readiness, and show checks both.
     */
    private var ad: PAGRewardedAd? = null
    private var loaded = false

    override val isLoaded: Boolean get() = loaded

    override fun load(context: Context, listener: HdtRewardedListener?) {
        PAGRewardedAd.loadAd(unitId, PAGRewardedRequest(), object : PAGRewardedAdLoadListener {
            override fun onAdLoaded(ad: PAGRewardedAd) {
                this@PangleRewardedAd.ad = ad
                loaded = true
                AdLogger.d("PangleRewarded loaded: $unitId")
                listener?.onRewardedLoaded()
            }

            // A failure clears the flag but keeps any earlier ad, so show still refuses it.
            override fun onError(code: Int, message: String) {
                loaded = false
                AdLogger.e("PangleRewarded failed: code=$code msg=$message")
                listener?.onRewardedFailedToLoad(message)
            }
        })
    }

    override fun show(activity: Activity, listener: HdtRewardedListener?) {
        val currentAd = ad
        if (currentAd == null || !isLoaded) {
            AdLogger.w("PangleRewarded: not ready")
            listener?.onRewardedFailedToShow("Ad not ready")
            return
        }

        currentAd.setAdInteractionListener(object : PAGRewardedAdInteractionListener {
            override fun onAdShowed() {
                AdLogger.d("PangleRewarded showed: $unitId")
                listener?.onRewardedShowed()
                // The impression is reported right after the show event, from the same callback.
                listener?.onRewardedImpression()
            }
            override fun onAdClicked() { listener?.onRewardedClicked() }
            override fun onAdDismissed() {
                loaded = false
                this@PangleRewardedAd.ad = null
                AdLogger.d("PangleRewarded dismissed: $unitId")
                listener?.onRewardedDismissed()
            }
            override fun onUserEarnedReward(item: PAGRewardItem) {
                // A missing reward name falls back to "reward"; the amount passes through
                // unchanged.
                listener?.onUserEarnedReward(item.rewardName ?: "reward", item.rewardAmount)
            }
            // A failed reward is only logged and never reaches the listener.
            override fun onUserEarnedRewardFail(code: Int, msg: String) {
                AdLogger.w("PangleRewarded reward failed: code=$code msg=$msg")
            }
        })
        // The listener is attached before this call so that events raised by showing reach it.
        currentAd.show(activity)
    }
}
