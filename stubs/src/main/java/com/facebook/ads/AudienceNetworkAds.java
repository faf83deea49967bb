// Stand-in for Facebook Audience Network (com.facebook.ads): answers loads locally, no network.
package com.facebook.ads;

import android.content.Context;

/** SDK start-up. */
public final class AudienceNetworkAds {
    private AudienceNetworkAds() {}

    /** Nothing to start: every load is answered locally. */
    public static void initialize(Context context) {}
}
