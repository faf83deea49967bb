// Stand-in for the Pangle SDK: answers loads locally, no network.
package com.bytedance.sdk.openadsdk.api.reward;

/** Events of a rewarded ad on screen, posted to the main looper. */
public interface PAGRewardedAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();

    void onUserEarnedReward(PAGRewardItem item);

    void onUserEarnedRewardFail(int code, String msg);
}
