// Stand-in for the Google Mobile Ads SDK (next-gen): answers loads locally, no network.
package com.google.android.libraries.ads.mobile.sdk.rewarded;

import android.app.Activity;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenAd;
import com.google.android.libraries.ads.mobile.sdk.common.StandInAds;

/** Watching the ad to its impression earns one "reward". */
public final class RewardedAd extends FullScreenAd<RewardedAdEventCallback> {
    private RewardedAd() {}

    public static void load(AdRequest request, AdLoadCallback<RewardedAd> callback) {
        StandInAds.answerLoad(request.getAdUnitId(), callback, RewardedAd::new);
    }

    public RewardedAdEventCallback getAdEventCallback() {
        return callback;
    }

    public void setAdEventCallback(RewardedAdEventCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        present(() -> listener.onUserEarnedReward(new RewardItem("reward", 1)));
    }
}
