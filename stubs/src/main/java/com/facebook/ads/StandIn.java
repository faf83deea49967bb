// Stand-in for Facebook Audience Network (com.facebook.ads): answers loads locally, no network.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import java.util.regex.Pattern;

/** The rules every ad of this stand-in shares (not SDK API). */
final class StandIn {
    private static final Pattern PLACEMENT_ID = Pattern.compile("\\d+_\\d+");

    private StandIn() {}

    /** Callbacks reach the app through the main looper, never inside the call that caused them. */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /**
     * Answers a load: an id of the form {@code <digits>_<digits>} fills ({@code onFill} runs, then
     * onAdLoaded), any other id fails through onError.
     */
    static void answerLoad(Ad ad, String placementId, AdListener listener, Runnable onFill) {
        post(() -> {
            if (placementId != null && PLACEMENT_ID.matcher(placementId).matches()) {
                onFill.run();
                listener.onAdLoaded(ad);
            } else {
                listener.onError(ad, new AdError("No fill: '" + placementId + "' is not a placement id"));
            }
        });
    }

    /**
     * A full-screen show: on a loaded, not yet shown ad each step is posted in turn (the last one
     * closes the ad); otherwise onError. Returns whether the ad shows.
     */
    static boolean show(Ad ad, boolean loaded, AdListener listener, Runnable... steps) {
        if (listener == null) return false;
        if (!loaded) {
            post(() -> listener.onError(ad, new AdError("Ad not loaded or already shown")));
            return false;
        }
        for (Runnable step : steps) post(step);
        return true;
    }
}
