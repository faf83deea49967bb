/*
 * Adapts one AdMob rewarded interstitial unit to the same rewarded contract and listener used by
 * the plain rewarded format. load() keeps the loaded ad in rewardedAd alongside the loaded flag.
 * show() installs a per-show event callback that forwards showed, impression, click, dismissal,
 * failure and paid events, then displays the ad with a reward callback. Paid events are tagged
 * REWARDED_INTERSTITIAL. A load failure, a show failure or a dismissal of the held ad resets both
 * fields, so each display needs its own successful load().
 */
package com.pribevia.ads.admob

import android.app.Activity
import android.content.Context
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.libraries.ads.mobile.sdk.rewardedinterstitial.RewardedInterstitialAdEventCallback
import com.pribevia.ads.contract.HdtRewardedAdContract
import com.pribevia.ads.listener.HdtRewardedListener
import com.pribevia.ads.model.AdType
import com.pribevia.ads.util.AdLogger

internal class AdmobRewardedInterstitialAd(private val adUnitId: String) : HdtRewardedAdContract {

    /**
     * rewardedAd and loaded start as null and false and change together in every callback, so
     * isLoaded is true exactly when an ad is held.
     */
    private var rewardedAd: RewardedInterstitialAd? = null
    private var loaded = false

    override val isLoaded: Boolean get() = loaded

    /**
     * The request is built from the unit ID only, and its outcome notifies this listener, which is
     * separate from the one later passed to show().
     */
    override fun load(context: Context, listener: HdtRewardedListener?) {
        val adRequest = AdRequest.Builder(adUnitId).build()
        RewardedInterstitialAd.load(adRequest, object : AdLoadCallback<RewardedInterstitialAd> {
            override fun onAdLoaded(ad: RewardedInterstitialAd) {
                rewardedAd = ad
                loaded = true
                AdLogger.d("AdmobRewardedInterstitial loaded: $adUnitId")
                listener?.onRewardedLoaded()
            }
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                loaded = false
                AdLogger.e("AdmobRewardedInterstitial failed: ${adError.message}")
                listener?.onRewardedFailedToLoad(adError.message)
            }
        })
    }

    override fun show(activity: Activity, listener: HdtRewardedListener?) {
        // If nothing is stored, because the ad was never loaded, the load failed or it was already
        // dismissed, the listener gets "Ad not loaded" and show() returns early.
        val ad = rewardedAd ?: run {
            listener?.onRewardedFailedToShow("Ad not loaded")
            return
        }

        // A new callback on each show binds events to this call's listener and to this ad; another
        // show() on the same ad replaces it.
        ad.adEventCallback = object : RewardedInterstitialAdEventCallback {

            override fun onAdShowedFullScreenContent() {
                AdLogger.d("AdmobRewardedInterstitial showed: $adUnitId")
                listener?.onRewardedShowed()
            }

            override fun onAdFailedToShowFullScreenContent(
                fullScreenContentError: FullScreenContentError
            ) {
                AdLogger.e("AdmobRewardedInterstitial failed to show: ${fullScreenContentError.message}")
                // The state is cleared unconditionally, unlike dismissal, so an ad that could not
                // be shown is dropped even if a later load had already stored a different ad.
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
                AdLogger.d("AdmobRewardedInterstitial dismissed: $adUnitId")
                // Clearing here forces a new load() before this instance can show again, unless a
                // later load has already put a fresh ad in its place.
                if (rewardedAd === ad) {
                    rewardedAd = null
                    loaded = false
                }
                listener?.onRewardedDismissed()
            }

            // ad is the instance captured when show() ran, so the paid event still reports its
            // adapter class after rewardedAd has been cleared or replaced.
            override fun onAdPaid(adValue: AdValue) {
                listener?.onPaidEvent(
                    adRevenueData(
                        adValue = adValue,
                        adUnitId = adUnitId,
                        adType = AdType.REWARDED_INTERSTITIAL,
                        ad = ad
                    )
                )
            }

            override fun onAdMetadataChanged() {
                super.onAdMetadataChanged()
            }
        }

        // Immersive mode is applied before display, and the reward lambda passes the SDK's reward
        // type and amount to the listener unchanged.
        ad.immersiveMode = true
        ad.show(activity) { rewardItem ->
            listener?.onUserEarnedReward(
                type = rewardItem.type,
                amount = rewardItem.amount
            )
        }
    }
}
