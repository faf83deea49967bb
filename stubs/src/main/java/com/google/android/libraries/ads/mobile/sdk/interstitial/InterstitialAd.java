// Stand-in for the Google Mobile Ads SDK (next-gen): answers loads locally, no network.
package com.google.android.libraries.ads.mobile.sdk.interstitial;

import android.app.Activity;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenAd;
import com.google.android.libraries.ads.mobile.sdk.common.StandInAds;

public final class InterstitialAd extends FullScreenAd<InterstitialAdEventCallback> {
    private InterstitialAd() {}

    public static void load(AdRequest request, AdLoadCallback<InterstitialAd> callback) {
        StandInAds.answerLoad(request.getAdUnitId(), callback, InterstitialAd::new);
    }

    public void setAdEventCallback(InterstitialAdEventCallback callback) {
        this.callback = callback;
    }

    /**
     * The activity is ignored and nothing is drawn; the SDK presents the ad in it.
     */
    public void show(Activity activity) {
        present(() -> {});
    }
}
