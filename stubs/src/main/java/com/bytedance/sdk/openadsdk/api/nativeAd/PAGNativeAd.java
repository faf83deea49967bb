// Stand-in for the Pangle SDK: answers loads locally, no network.
package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.app.AppGlobals;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import java.util.List;

/**
 * A loaded native ad. An all-digit slot id fills, any other fails through onError; the media view
 * is made on the application context, as loads take none. Once registered, the ad reports showed
 * when its container is first attached to a window and clicked when a click view is clicked.
 */
public class PAGNativeAd {
    private final PAGNativeAdData nativeAdData;

    private PAGNativeAd(PAGNativeAdData nativeAdData) {
        this.nativeAdData = nativeAdData;
    }

    public static void loadAd(String slotId, PAGNativeRequest request, PAGNativeAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (slotId != null && slotId.matches("\\d+")) {
                PAGMediaView media = new PAGMediaView(AppGlobals.getInitialApplication());
                listener.onAdLoaded(new PAGNativeAd(new PAGNativeAdData(slotId, media)));
            } else {
                listener.onError(1, "Invalid slot id: " + slotId);
            }
        });
    }

    public PAGNativeAdData getNativeAdData() {
        return nativeAdData;
    }

    /** The views list and dislike view are accepted and not used by the stand-in. */
    public void registerViewForInteraction(ViewGroup container, List<View> views, List<View> clickViews,
                                           View dislikeView, PAGNativeAdInteractionListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        for (View v : clickViews) v.setOnClickListener(c -> main.post(listener::onAdClicked));
        if (container.isAttachedToWindow()) {
            main.post(listener::onAdShowed);
            return;
        }
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                main.post(listener::onAdShowed);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
