// Stand-in for the Mintegral SDK: answers loads locally, no network.
package com.mbridge.msdk.newinterstitial.out;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

/**
 * An interstitial: an all-digit unit id fills, any other fails. A show of a ready ad shows and then
 * closes it; any other show fails. It is used up once shown.
 */
public class MBNewInterstitialHandler {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final MBridgeIds ids;
    private final String unitId;
    private NewInterstitialListener listener;
    private boolean ready;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        this.unitId = unitId;
        this.ids = new MBridgeIds(unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (unitId != null && unitId.matches("\\d+")) {
            main.post(() -> listener.onLoadCampaignSuccess(ids));
            main.post(() -> {
                ready = true;
                listener.onResourceLoadSuccess(ids);
            });
        } else {
            main.post(() -> listener.onResourceLoadFail(ids, "No fill: unit id '" + unitId + "' is not all digits"));
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void show(Activity activity) {
        if (!ready) {
            main.post(() -> listener.onShowFail(ids, "Ad not ready or already shown"));
            return;
        }
        ready = false;
        main.post(() -> listener.onAdShow(ids));
        main.post(() -> listener.onAdClose(ids, new RewardInfo(false)));
    }
}
