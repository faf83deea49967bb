// Stand-in for the Google Mobile Ads SDK (next-gen): answers loads locally, no network.
package com.google.android.libraries.ads.mobile.sdk.common;

/** Events of a full-screen ad while it shows; every method defaults to doing nothing. */
public interface FullScreenContentEventCallback {
    default void onAdShowedFullScreenContent() {}

    default void onAdFailedToShowFullScreenContent(FullScreenContentError fullScreenContentError) {}

    default void onAdImpression() {}

    default void onAdClicked() {}

    default void onAdDismissedFullScreenContent() {}

    default void onAdPaid(AdValue value) {}
}
