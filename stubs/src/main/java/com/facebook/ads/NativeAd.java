// Stand-in for Facebook Audience Network (com.facebook.ads): answers loads locally, no network.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import java.util.List;

/** A native ad: its texts, filled from the placement id, for the app to lay out. */
public class NativeAd implements Ad {
    private final String placementId;
    private NativeAdListener listener;
    private String headline;
    private String bodyText;
    private String advertiserName;
    private String callToAction;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public LoadAdConfig<NativeAdListener> buildLoadAdConfig() {
        return new LoadAdConfig<>();
    }

    public void loadAd(LoadAdConfig<NativeAdListener> config) {
        listener = config.listener;
        StandIn.answerLoad(this, placementId, listener, () -> {
            headline = "Test ad " + placementId;
            bodyText = "Audience Network stand-in ad for placement " + placementId;
            advertiserName = "Audience Network";
            callToAction = "Learn more";
        });
    }

    public String getAdHeadline() {
        return headline;
    }

    public String getAdBodyText() {
        return bodyText;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public boolean hasCallToAction() {
        return callToAction != null;
    }

    /** Counts an impression once registered; a tap on a clickable view reports a click. */
    public void registerViewForInteraction(View adView, MediaView mediaView, ImageView iconView, List<View> clickableViews) {
        // The icon view is dropped here; the real SDK draws the ad's icon into it.
        registerViewForInteraction(adView, mediaView, clickableViews);
    }

    public void registerViewForInteraction(View adView, MediaView mediaView, List<View> clickableViews) {
        NativeAdListener l = listener;
        if (l == null) return;
        for (View view : clickableViews) {
            view.setOnClickListener(v -> StandIn.post(() -> l.onAdClicked(this)));
        }
        // The impression is posted at once on registering, while the real SDK waits until the ad
        // is visible on screen.
        StandIn.post(() -> l.onLoggingImpression(this));
    }

    public void destroy() {
        headline = bodyText = advertiserName = callToAction = null;
    }
}
