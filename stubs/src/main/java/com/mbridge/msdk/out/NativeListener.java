// Stand-in for the Mintegral SDK: answers loads locally, no network.
package com.mbridge.msdk.out;

import java.util.List;

/** Holds the native ad listener. */
public interface NativeListener {
    interface NativeAdListener {
        void onAdLoaded(List<Campaign> campaigns, int template);

        void onAdLoadError(String message);

        void onAdClick(Campaign campaign);

        void onLoggingImpression(int adSpaceType);

        void onAdFramesLoaded(List<Frame> frameList);
    }
}
