// Stand-in for the Google Mobile Ads SDK (next-gen): answers loads locally, no network.
package com.google.android.libraries.ads.mobile.sdk.nativead;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.common.StandInAds;

public final class NativeAdLoader {
    private NativeAdLoader() {}

    /**
     * Ignores the request's native ad types, which the SDK uses to pick the formats it requests.
     */
    public static void load(NativeAdRequest request, NativeAdLoaderCallback callback) {
        StandInAds.answerLoad(request.getAdUnitId(), new AdLoadCallback<NativeAd>() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                callback.onNativeAdLoaded(ad);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                callback.onAdFailedToLoad(adError);
            }
        }, () -> new NativeAd(request.getAdUnitId()));
    }
}
