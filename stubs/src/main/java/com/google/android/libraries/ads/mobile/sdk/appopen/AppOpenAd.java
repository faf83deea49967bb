// Stand-in for the Google Mobile Ads SDK (next-gen): answers loads locally, no network.
package com.google.android.libraries.ads.mobile.sdk.appopen;

import android.app.Activity;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenAd;
import com.google.android.libraries.ads.mobile.sdk.common.StandInAds;

public final class AppOpenAd extends FullScreenAd<AppOpenAdEventCallback> {
    private AppOpenAd() {}

    public static void load(AdRequest request, AdLoadCallback<AppOpenAd> callback) {
        StandInAds.answerLoad(request.getAdUnitId(), callback, AppOpenAd::new);
    }

    public AppOpenAdEventCallback getAdEventCallback() {
        return callback;
    }

    public void setAdEventCallback(AppOpenAdEventCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        // The activity is ignored here, unlike the real SDK, which shows the ad over it.
        present(() -> {});
    }
}
