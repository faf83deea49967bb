// Stand-in for the Pangle SDK: answers loads locally, no network.
package com.bytedance.sdk.openadsdk.api.reward;

/** The reward earned by watching a rewarded ad. */
public class PAGRewardItem {
    private final String rewardName;
    private final int rewardAmount;

    PAGRewardItem(String rewardName, int rewardAmount) {
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
