// Stand-in for the Google Mobile Ads SDK (next-gen): answers loads locally, no network.
package com.google.android.libraries.ads.mobile.sdk;

import android.content.Context;
import com.google.android.libraries.ads.mobile.sdk.common.RequestConfiguration;
import com.google.android.libraries.ads.mobile.sdk.common.StandInAds;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig;

public final class MobileAds {
    private static volatile RequestConfiguration requestConfiguration;
    private static volatile String applicationId;

    private MobileAds() {}

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    /** Records the app id and tells the listener on the main looper that initialization is done. */
    public static void initialize(Context context, InitializationConfig config, OnInitializationCompleteListener listener) {
        applicationId = config.getApplicationId();
        StandInAds.post(listener::onInitializationComplete);
    }

    public interface OnInitializationCompleteListener {
        void onInitializationComplete();
    }
}
