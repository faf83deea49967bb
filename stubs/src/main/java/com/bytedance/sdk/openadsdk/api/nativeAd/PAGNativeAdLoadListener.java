// Stand-in for the Pangle SDK: answers loads locally, no network.
package com.bytedance.sdk.openadsdk.api.nativeAd;

/** Load outcome, posted to the main looper: the ad, or an error for a malformed slot id. */
public interface PAGNativeAdLoadListener {
    void onError(int code, String msg);

    void onAdLoaded(PAGNativeAd nativeAd);
}
