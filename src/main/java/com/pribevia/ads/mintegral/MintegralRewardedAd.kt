/*
 * Wraps a Mintegral rewarded video handler behind HdtRewardedAdContract and forwards its SDK
 * callbacks to HdtRewardedListener instances. load builds a handler with one RewardVideoListener.
 * That listener sends load results to the listener given to load, and display events to
 * showListener, which show stores before displaying. So show must follow load, and display
 * callbacks that fire before any show reach no listener.
 */
package com.pribevia.ads.mintegral

import android.app.Activity
import android.content.Context

import com.pribevia.ads.contract.HdtRewardedAdContract
import com.pribevia.ads.listener.HdtRewardedListener
import com.pribevia.ads.util.AdLogger
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

/**
 * Mintegral rewarded ad wrapper.
 */
class MintegralRewardedAd(private val unitId: String) : HdtRewardedAdContract {
    private var handler: MBRewardVideoHandler? = null
    /**
     * Set true only when the video finishes loading, and cleared again on a load failure or when
     * the ad closes.
     */
    private var loaded = false
    private var showListener: HdtRewardedListener? = null

    override val isLoaded: Boolean get() = loaded

    override fun load(context: Context, listener: HdtRewardedListener?) {
        val h = MBRewardVideoHandler(context, "", unitId)
        h.setRewardVideoListener(object : RewardVideoListener {
            override fun onVideoLoadSuccess(ids: MBridgeIds) {
                loaded = true
                AdLogger.d("MintegralRewarded loaded: $unitId")
                listener?.onRewardedLoaded()
            }

            override fun onLoadSuccess(ids: MBridgeIds) {}

            override fun onVideoLoadFail(ids: MBridgeIds, errorMsg: String) {
                loaded = false
                AdLogger.e("MintegralRewarded failed: $errorMsg")
                listener?.onRewardedFailedToLoad(errorMsg)
            }

            override fun onAdShow(ids: MBridgeIds) {
                AdLogger.d("MintegralRewarded showed: $unitId")
                showListener?.onRewardedShowed()
                showListener?.onRewardedImpression()
            }

            override fun onAdClose(ids: MBridgeIds, rewardInfo: RewardInfo) {
                loaded = false
                AdLogger.d("MintegralRewarded dismissed: $unitId (completed=${rewardInfo.isCompleteView})")
                // A reward is reported only for a completed view. A missing name becomes "reward".
                // The amount is parsed as an Int, so "10" gives 10, while null or "abc" gives 1.
                if (rewardInfo.isCompleteView) {
                    showListener?.onUserEarnedReward(
                        rewardInfo.rewardName ?: "reward",
                        rewardInfo.rewardAmount?.toIntOrNull() ?: 1
                    )
                }
                // Dismissal is sent after any reward, so the listener sees the reward first.
                showListener?.onRewardedDismissed()
            }

            override fun onShowFail(ids: MBridgeIds, errorMsg: String) {
                AdLogger.e("MintegralRewarded show failed: $errorMsg")
                showListener?.onRewardedFailedToShow(errorMsg)
            }

            override fun onVideoAdClicked(ids: MBridgeIds) {
                showListener?.onRewardedClicked()
            }

            override fun onVideoComplete(ids: MBridgeIds) {}

            override fun onEndcardShow(ids: MBridgeIds) {}
        })
        h.load()
        handler = h
    }

    override fun show(activity: Activity, listener: HdtRewardedListener?) {
        showListener = listener
        val h = handler
        // Readiness comes from the handler's isReady rather than the loaded flag.
        if (h != null && h.isReady()) {
            h.show(activity)
        } else {
            AdLogger.w("MintegralRewarded: not ready")
            // When no handler exists yet or it is not ready, the failure is reported at once to
            // the listener passed to show.
            listener?.onRewardedFailedToShow("Ad not ready")
        }
    }
}
