// Stand-in for Facebook Audience Network (com.facebook.ads): answers loads locally, no network.
package com.facebook.ads;

import android.content.Context;

/** A full-screen interstitial; it shows once per load. */
public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public LoadAdConfig<InterstitialAdListener> buildLoadAdConfig() {
        return new LoadAdConfig<>();
    }

    public void loadAd(LoadAdConfig<InterstitialAdListener> config) {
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

    /** Displayed, impression, dismissed; or onError when not loaded or already shown. */
    public boolean show() {
        InterstitialAdListener l = listener;
        boolean shows = StandIn.show(this, loaded, l,
            () -> l.onInterstitialDisplayed(this),
            () -> l.onLoggingImpression(this),
            () -> l.onInterstitialDismissed(this));
        loaded = false;
        return shows;
    }
}
