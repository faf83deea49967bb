// Stand-in for Facebook Audience Network (com.facebook.ads): answers loads locally, no network.
package com.facebook.ads;

import android.content.Context;

/** A full-screen rewarded video; it shows once per load and is always watched to the end. */
public class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public LoadAdConfig<RewardedVideoAdListener> buildLoadAdConfig() {
        return new LoadAdConfig<>();
    }

    public void loadAd(LoadAdConfig<RewardedVideoAdListener> config) {
        listener = config.listener;
        StandIn.answerLoad(this, placementId, listener, () -> loaded = true);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Releases the ad: it no longer counts as loaded and shows no more. */
    public void destroy() {
        listener = null;
        loaded = false;
    }

    /** Impression, completed (the reward), closed; or onError when not loaded or already shown. */
    public boolean show() {
        RewardedVideoAdListener l = listener;
        boolean shows = StandIn.show(this, loaded, l,
            () -> l.onLoggingImpression(this),
            () -> l.onRewardedVideoCompleted(),
            () -> l.onRewardedVideoClosed());
        loaded = false;
        return shows;
    }
}
