// Stand-in for Facebook Audience Network (com.facebook.ads): answers loads locally, no network.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A banner: a View that shows its ad once loaded. */
public class AdView extends FrameLayout implements Ad {
    private final String placementId;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setMinimumHeight(Math.round(adSize.heightDp * context.getResources().getDisplayMetrics().density));
    }

    /** From a layout: no placement id, so loads fail. */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.placementId = null;
    }

    public LoadAdConfig<AdListener> buildLoadAdConfig() {
        return new LoadAdConfig<>();
    }

    public void loadAd(LoadAdConfig<AdListener> config) {
        StandIn.answerLoad(this, placementId, config.listener, () -> {
            TextView label = new TextView(getContext());
            label.setText("Test banner " + placementId);
            removeAllViews();
            addView(label);
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
