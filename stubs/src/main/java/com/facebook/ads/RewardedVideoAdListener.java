// Stand-in for Facebook Audience Network (com.facebook.ads): answers loads locally, no network.
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    /** The video played to its end: the user has earned the reward. */
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
