// Stand-in for the Pangle SDK: answers loads locally, no network.
package com.bytedance.sdk.openadsdk.api.banner;

import android.app.AppGlobals;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A loaded banner. An all-digit slot id fills, any other fails through onError. The banner is a
 * plain View of the requested size (made on the application context, as loads take none); it
 * reports showed once when first attached to a window and clicked when clicked.
 */
public class PAGBannerAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final View bannerView;
    private PAGBannerAdInteractionListener listener;

    private PAGBannerAd(PAGBannerSize size) {
        Context context = AppGlobals.getInitialApplication();
        float density = context.getResources().getDisplayMetrics().density;
        bannerView = new View(context);
        bannerView.setMinimumWidth(Math.round(size.width * density));
        bannerView.setMinimumHeight(Math.round(size.height * density));
        bannerView.setOnClickListener(v -> post(true));
        bannerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                post(false);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public static void loadAd(String slotId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (slotId != null && slotId.matches("\\d+")) listener.onAdLoaded(new PAGBannerAd(request.size));
            else listener.onError(1, "Invalid slot id: " + slotId);
        });
    }

    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) {
        this.listener = listener;
    }

    public View getBannerView() {
        return bannerView;
    }

    /** Stops the events; the view is left to its container. */
    public void destroy() {
        listener = null;
    }

    private void post(boolean click) {
        main.post(() -> {
            PAGBannerAdInteractionListener l = listener;
            if (l == null) return;
            if (click) l.onAdClicked();
            else l.onAdShowed();
        });
    }
}
