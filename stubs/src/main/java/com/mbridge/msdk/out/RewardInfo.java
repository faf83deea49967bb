// Stand-in for the Mintegral SDK: answers loads locally, no network.
package com.mbridge.msdk.out;

/** What a closed full-screen ad earned; name and amount are left to the app's defaults. */
public class RewardInfo {
    private final boolean completeView;

    public RewardInfo(boolean completeView) {
        this.completeView = completeView;
    }

    public boolean isCompleteView() {
        return completeView;
    }

    public String getRewardName() {
        return null;
    }

    public String getRewardAmount() {
        return null;
    }
}
