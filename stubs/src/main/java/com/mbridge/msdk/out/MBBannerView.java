// Stand-in for the Mintegral SDK: answers loads locally, no network.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** A banner view: an all-digit unit id fills, any other fails. A released view calls back no more. */
public class MBBannerView extends View {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String unitId;
    private BannerAdListener listener;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) {
        this.unitId = unitId;
        if (size.type == 4) setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        MBridgeIds ids = new MBridgeIds(unitId);
        boolean fills = unitId != null && unitId.matches("\\d+");
        main.post(() -> {
            if (listener == null) return;
            if (fills) listener.onLoadSuccessed(ids);
            else listener.onLoadFailed(ids, "No fill: unit id '" + unitId + "' is not all digits");
        });
    }

    public void release() {
        listener = null;
    }
}
