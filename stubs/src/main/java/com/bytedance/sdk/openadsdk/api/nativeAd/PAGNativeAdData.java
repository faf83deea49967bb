// Stand-in for the Pangle SDK: answers loads locally, no network.
package com.bytedance.sdk.openadsdk.api.nativeAd;

/** The assets of a loaded native ad, filled from its slot id. */
public class PAGNativeAdData {
    private final String slotId;
    private final PAGMediaView mediaView;

    PAGNativeAdData(String slotId, PAGMediaView mediaView) {
        this.slotId = slotId;
        this.mediaView = mediaView;
    }

    public String getTitle() {
        return "Ad " + slotId;
    }

    public String getDescription() {
        return "Native ad for slot " + slotId;
    }

    public String getButtonText() {
        return "Open";
    }

    public PAGMediaView getMediaView() {
        return mediaView;
    }
}
