package com.pribevia.ads.compat;

/**
 * Legacy ad callback. Every method is a no-op, so subclasses override only
 * the events they need. {@link LegacyCallbackBridge} calls it from the new listeners.
 */
public class AdCallback {

    public void onAdLoaded() {}

    public void onInterstitialLoad(ApInterstitialAd interstitialAd) {}

    public void onRewardAdLoaded(ApRewardAd rewardAd) {}

    public void onNativeAdLoaded(ApNativeAd nativeAd) {}

    public void onAdSplashReady() {}

    public void onBannerLoaded() {}

    public void onAdFailedToLoad(ApAdError adError) {}

    public void onAdFailedToShow(ApAdError adError) {}

    public void onInterstitialShow() {}

    public void onAdImpression() {}

    public void onAdClicked() {}

    public void onUserEarnedReward(ApRewardItem rewardItem) {}

    public void onAdClosed() {}

    public void onNextAction() {}
}
