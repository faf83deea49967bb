/*
 * Wraps one AdMob rewarded ad unit behind the library's rewarded contract. load() requests an ad
 * and stores it on success. show() attaches an event callback that forwards each SDK event to the
 * listener, then displays the stored ad. rewardedAd and loaded are written together in every path,
 * so isLoaded is true exactly when an ad is held. A load failure, a show failure or a dismissal of
 * the held ad clears both, after which a new load() is needed before the next show().
 */
package com.pribevia.ads.admob

import android.app.Activity
import android.content.Context
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAd
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAdEventCallback
import com.pribevia.ads.contract.HdtRewardedAdContract
import com.pribevia.ads.listener.HdtRewardedListener
import com.pribevia.ads.model.AdType
import com.pribevia.ads.util.AdLogger

internal class AdmobRewardedAd(private val adUnitId: String) : HdtRewardedAdContract {

    private var rewardedAd: RewardedAd? = null
    private var loaded = false

    override val isLoaded: Boolean get() = loaded

    /**
     * This listener only receives load results; full-screen events go to the listener given to
     * show(). If load() is called again before the first request finishes, whichever callback
     * arrives last decides the stored ad.
     */
    override fun load(context: Context, listener: HdtRewardedListener?) {
        val adRequest = AdRequest.Builder(adUnitId).build()
        RewardedAd.load(adRequest, object : AdLoadCallback<RewardedAd> {
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                loaded = true
                AdLogger.d("AdmobRewarded loaded: $adUnitId")
                listener?.onRewardedLoaded()
            }
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                loaded = false
                AdLogger.e("AdmobRewarded failed: ${adError.message}")
                listener?.onRewardedFailedToLoad(adError.message)
            }
        })
    }

    override fun show(activity: Activity, listener: HdtRewardedListener?) {
        // When nothing is stored, for example before a load succeeds or after a dismissal, this
        // reports "Ad not loaded" and returns without calling the SDK.
        val ad = rewardedAd ?: run {
            listener?.onRewardedFailedToShow("Ad not loaded")
            return
        }

        // The callback is attached before show() so that events from this display reach this
        // call's listener; it replaces any callback set by an earlier show() of the same ad.
        ad.adEventCallback = object : RewardedAdEventCallback {

            override fun onAdShowedFullScreenContent() {
                AdLogger.d("AdmobRewarded showed: $adUnitId")
                listener?.onRewardedShowed()
            }

            override fun onAdFailedToShowFullScreenContent(
                fullScreenContentError: FullScreenContentError
            ) {
                AdLogger.e("AdmobRewarded failed to show: ${fullScreenContentError.message}")
                // Unlike the dismissal path, this clears state without checking identity, so a
                // failed show also drops an ad stored by a later load.
                rewardedAd = null
                loaded = false
                listener?.onRewardedFailedToShow(fullScreenContentError.message)
            }

            override fun onAdImpression() {
                listener?.onRewardedImpression()
            }

            override fun onAdClicked() {
                listener?.onRewardedClicked()
            }

            override fun onAdDismissedFullScreenContent() {
                AdLogger.d("AdmobRewarded dismissed: $adUnitId")
                // A dismissed ad cannot be shown again, so it is cleared and a new load() is
                // needed, unless a later load has already put a fresh ad in its place.
                if (rewardedAd === ad) {
                    rewardedAd = null
                    loaded = false
                }
                listener?.onRewardedDismissed()
            }

            // Revenue is reported for the ad captured when show() ran, and its responseInfo
            // supplies the mediation adapter name.
            override fun onAdPaid(adValue: AdValue) {
                listener?.onPaidEvent(
                    adRevenueData(
                        adValue = adValue,
                        adUnitId = adUnitId,
                        adType = AdType.REWARDED,
                        ad = ad
                    )
                )
            }

            override fun onAdMetadataChanged() {
                super.onAdMetadataChanged()
            }
        }

        // Immersive mode is set before display, and the lambda passed to show() turns the SDK's
        // reward item into onUserEarnedReward with its type and amount.
        ad.immersiveMode = true
        ad.show(activity) { rewardItem ->
            listener?.onUserEarnedReward(
                type = rewardItem.type,
                amount = rewardItem.amount
            )
        }
    }
}
