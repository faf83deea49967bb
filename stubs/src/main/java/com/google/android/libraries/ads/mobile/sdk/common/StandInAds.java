// Stand-in for the Google Mobile Ads SDK (next-gen): answers loads locally, no network.
package com.google.android.libraries.ads.mobile.sdk.common;

import android.os.Handler;
import android.os.Looper;

/**
 * The stand-in's own plumbing (not an SDK type): which unit ids fill, what an impression pays, and
 * callbacks posted to the main looper one after another.
 */
public final class StandInAds {
    /** Every impression is paid at a flat estimated 1 USD CPM. */
    static final long PAID_MICROS_PER_IMPRESSION = 1_000L;

    private StandInAds() {}

    /** A well-formed ad unit id ("ca-app-pub-<digits>/<digits>") fills; any other does not. */
    public static boolean fills(String adUnitId) {
        return adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+");
    }

    public static AdValue impressionValue() {
        return new AdValue(PAID_MICROS_PER_IMPRESSION, "USD", PrecisionType.ESTIMATED);
    }

    /** Answers a load on the main looper: the ad when the unit fills, else a load error. */
    public static <T> void answerLoad(String adUnitId, AdLoadCallback<T> callback, java.util.function.Supplier<T> ad) {
        post(() -> {
            if (fills(adUnitId)) callback.onAdLoaded(ad.get());
            else callback.onAdFailedToLoad(new LoadAdError("No fill for ad unit \"" + adUnitId + "\""));
        });
    }

    /** Posts each step to the main looper, the next one only after the previous has run. */
    public static void post(Runnable... steps) {
        post(steps, 0);
    }

    private static void post(Runnable[] steps, int index) {
        if (index >= steps.length) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            steps[index].run();
            post(steps, index + 1);
        });
    }
}
