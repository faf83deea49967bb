// Stand-in for the Google Mobile Ads SDK (next-gen): answers loads locally, no network.
package com.google.android.libraries.ads.mobile.sdk.rewardedinterstitial;

import android.app.Activity;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenAd;
import com.google.android.libraries.ads.mobile.sdk.common.StandInAds;
import com.google.android.libraries.ads.mobile.sdk.rewarded.OnUserEarnedRewardListener;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardItem;

/** Watching the ad to its impression earns one "reward". */
public final class RewardedInterstitialAd extends FullScreenAd<RewardedInterstitialAdEventCallback> {
    private RewardedInterstitialAd() {}

    public static void load(AdRequest request, AdLoadCallback<RewardedInterstitialAd> callback) {
        StandInAds.answerLoad(request.getAdUnitId(), callback, RewardedInterstitialAd::new);
    }

    public RewardedInterstitialAdEventCallback getAdEventCallback() {
        return callback;
    }

    public void setAdEventCallback(RewardedInterstitialAdEventCallback callback) {
        this.callback = callback;
    }

    /**
     * The activity is ignored and nothing is drawn, unlike the SDK, which presents the ad; the
     * reward is always one "reward".
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        present(() -> listener.onUserEarnedReward(new RewardItem("reward", 1)));
    }
}
