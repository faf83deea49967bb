// Stand-in for the Pangle SDK: answers loads locally, no network.
package com.bytedance.sdk.openadsdk.api.banner;

/** Events of a loaded ad on screen, posted to the main looper. */
public interface PAGBannerAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
