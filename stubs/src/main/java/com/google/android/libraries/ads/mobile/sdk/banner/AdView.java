// Stand-in for the Google Mobile Ads SDK (next-gen): answers loads locally, no network.
package com.google.android.libraries.ads.mobile.sdk.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.StandInAds;

/**
 * A banner view. A filled load shows a plain box naming the ad unit; the first time the view is
 * attached to a window its ad records an impression and a paid event; a click reports a click.
 */
public class AdView extends FrameLayout {
    private BannerAd ad;
    private boolean impressed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(BannerAdRequest request, AdLoadCallback<BannerAd> callback) {
        StandInAds.answerLoad(request.getAdUnitId(), callback, () -> {
            float density = getResources().getDisplayMetrics().density;
            TextView box = new TextView(getContext());
            box.setText("Ad · " + request.getAdUnitId());
            box.setGravity(Gravity.CENTER);
            box.setBackgroundColor(0xFFE3F2FD);
            box.setTextColor(0xFF0D47A1);
            removeAllViews();
            addView(box, new LayoutParams((int) (request.getAdSize().getWidth() * density),
                (int) (request.getAdSize().getHeight() * density), Gravity.CENTER));
            setOnClickListener(v -> {
                BannerAdEventCallback c = ad == null ? null : ad.getAdEventCallback();
                if (c != null) StandInAds.post(c::onAdClicked);
            });
            ad = new BannerAd();
            impressed = false;
            if (isAttachedToWindow()) recordImpression();
            return ad;
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recordImpression();
    }

    private void recordImpression() {
        BannerAd current = ad;
        if (current == null || impressed) return;
        impressed = true;
        StandInAds.post(() -> {
            BannerAdEventCallback c = current.getAdEventCallback();
            if (c != null) c.onAdImpression();
        }, () -> {
            BannerAdEventCallback c = current.getAdEventCallback();
            if (c != null) c.onAdPaid(StandInAds.impressionValue());
        });
    }

    public void destroy() {
        ad = null;
        removeAllViews();
        setOnClickListener(null);
    }
}
