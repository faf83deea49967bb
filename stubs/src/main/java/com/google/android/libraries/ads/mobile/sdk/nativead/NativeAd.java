// Stand-in for the Google Mobile Ads SDK (next-gen): answers loads locally, no network.
package com.google.android.libraries.ads.mobile.sdk.nativead;

import android.graphics.drawable.Drawable;
import com.google.android.libraries.ads.mobile.sdk.common.Ad;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;

/** A loaded native ad: its text assets name the ad unit that was asked for; it has no images. */
public class NativeAd implements Ad {
    private final String adUnitId;
    private NativeAdEventCallback adEventCallback;
    private boolean destroyed;

    NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public ResponseInfo getResponseInfo() {
        return new ResponseInfo(null);
    }

    public void setAdEventCallback(NativeAdEventCallback adEventCallback) {
        this.adEventCallback = adEventCallback;
    }

    NativeAdEventCallback getAdEventCallback() {
        return destroyed ? null : adEventCallback;
    }

    public void destroy() {
        destroyed = true;
    }

    /**
     * Text assets are built from the ad unit id, and advertiser, price, store, icon and rating are
     * always null, where the SDK returns the creative's assets.
     */
    public String getHeadline() {
        return "Ad for " + adUnitId;
    }

    public String getBody() {
        return "Served for ad unit " + adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getAdvertiser() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public enum NativeAdType { NATIVE }

    public static final class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
