// Stand-in for the Pangle SDK: answers loads locally, no network.
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A loaded rewarded ad. An all-digit slot id fills, any other fails through onError. The first
 * show posts showed, the reward (1 "coin") and dismissed; a later show has no show-failure
 * callback to use here, so it posts dismissed alone.
 */
public class PAGRewardedAd {
    private PAGRewardedAdInteractionListener listener;
    private boolean shown;

    private PAGRewardedAd() {
    }

    public static void loadAd(String slotId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (slotId != null && slotId.matches("\\d+")) listener.onAdLoaded(new PAGRewardedAd());
            else listener.onError(1, "Invalid slot id: " + slotId);
        });
    }

    public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        PAGRewardedAdInteractionListener l = listener;
        boolean first = !shown;
        shown = true;
        if (l == null) return;
        Handler main = new Handler(Looper.getMainLooper());
        if (first) {
            main.post(l::onAdShowed);
            main.post(() -> l.onUserEarnedReward(new PAGRewardItem("coin", 1)));
        }
        main.post(l::onAdDismissed);
    }
}
