// Stand-in for the Google Mobile Ads SDK (next-gen): answers loads locally, no network.
package com.google.android.libraries.ads.mobile.sdk.common;

/**
 * What the full-screen formats share: shown at most once; a show runs showed, impression, the
 * reward (rewarded formats), paid and dismissed, each posted in turn; a second show fails.
 */
public abstract class FullScreenAd<C extends FullScreenContentEventCallback> implements Ad {
    protected C callback;
    private boolean immersiveMode;
    private boolean shown;

    public boolean getImmersiveMode() {
        return immersiveMode;
    }

    public void setImmersiveMode(boolean immersiveMode) {
        this.immersiveMode = immersiveMode;
    }

    @Override
    public ResponseInfo getResponseInfo() {
        return new ResponseInfo(null);
    }

    protected void present(Runnable reward) {
        C c = callback;
        if (shown) {
            StandInAds.post(() -> {
                if (c != null) c.onAdFailedToShowFullScreenContent(new FullScreenContentError("The ad has already been shown"));
            });
            return;
        }
        shown = true;
        if (c == null) return;
        StandInAds.post(
            c::onAdShowedFullScreenContent,
            c::onAdImpression,
            reward,
            () -> c.onAdPaid(StandInAds.impressionValue()),
            c::onAdDismissedFullScreenContent);
    }
}
