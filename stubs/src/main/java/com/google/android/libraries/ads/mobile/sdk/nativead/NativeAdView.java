// Stand-in for the Google Mobile Ads SDK (next-gen): answers loads locally, no network.
package com.google.android.libraries.ads.mobile.sdk.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import com.google.android.libraries.ads.mobile.sdk.common.StandInAds;

/**
 * The root of a native ad's layout. Once an ad is registered, the first attach to a window records
 * an impression and a paid event, and a click on the call-to-action view reports a click.
 */
public class NativeAdView extends FrameLayout {
    private View headlineView, bodyView, callToActionView, iconView, advertiserView, priceView, storeView, starRatingView;
    private NativeAd nativeAd;
    private boolean impressed;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The media view is ignored, so it gets no content as in the SDK, and clicks are wired only to
     * the call-to-action view present at this call, not to the other asset views.
     */
    public void registerNativeAd(NativeAd ad, MediaView mediaView) {
        nativeAd = ad;
        impressed = false;
        if (callToActionView != null) {
            callToActionView.setOnClickListener(v -> {
                NativeAdEventCallback c = ad.getAdEventCallback();
                if (c != null) StandInAds.post(c::onAdClicked);
            });
        }
        if (isAttachedToWindow()) recordImpression();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recordImpression();
    }

    private void recordImpression() {
        NativeAd ad = nativeAd;
        if (ad == null || impressed) return;
        impressed = true;
        StandInAds.post(() -> {
            NativeAdEventCallback c = ad.getAdEventCallback();
            if (c != null) c.onAdImpression();
        }, () -> {
            NativeAdEventCallback c = ad.getAdEventCallback();
            if (c != null) c.onAdPaid(StandInAds.impressionValue());
        });
    }

    public View getHeadlineView() { return headlineView; }
    public void setHeadlineView(View view) { headlineView = view; }
    public View getBodyView() { return bodyView; }
    public void setBodyView(View view) { bodyView = view; }
    public View getCallToActionView() { return callToActionView; }
    public void setCallToActionView(View view) { callToActionView = view; }
    public View getIconView() { return iconView; }
    public void setIconView(View view) { iconView = view; }
    public View getAdvertiserView() { return advertiserView; }
    public void setAdvertiserView(View view) { advertiserView = view; }
    public View getPriceView() { return priceView; }
    public void setPriceView(View view) { priceView = view; }
    public View getStoreView() { return storeView; }
    public void setStoreView(View view) { storeView = view; }
    public View getStarRatingView() { return starRatingView; }
    public void setStarRatingView(View view) { starRatingView = view; }
}
