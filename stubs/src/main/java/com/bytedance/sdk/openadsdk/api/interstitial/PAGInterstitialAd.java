// Stand-in for the Pangle SDK: answers loads locally, no network.
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A loaded interstitial. An all-digit slot id fills, any other fails through onError. The first
 * show posts showed then dismissed; a later show has no show-failure callback to use here, so it
 * posts dismissed alone.
 */
public class PAGInterstitialAd {
    private PAGInterstitialAdInteractionListener listener;
    private boolean shown;

    private PAGInterstitialAd() {
    }

    public static void loadAd(String slotId, PAGInterstitialRequest request, PAGInterstitialAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (slotId != null && slotId.matches("\\d+")) listener.onAdLoaded(new PAGInterstitialAd());
            else listener.onError(1, "Invalid slot id: " + slotId);
        });
    }

    public void setAdInteractionListener(PAGInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        PAGInterstitialAdInteractionListener l = listener;
        boolean first = !shown;
        shown = true;
        if (l == null) return;
        Handler main = new Handler(Looper.getMainLooper());
        if (first) main.post(l::onAdShowed);
        main.post(l::onAdDismissed);
    }
}
