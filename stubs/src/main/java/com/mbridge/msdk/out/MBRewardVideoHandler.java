// Stand-in for the Mintegral SDK: answers loads locally, no network.
package com.mbridge.msdk.out;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A rewarded video: an all-digit unit id fills, any other fails. A show of a ready video plays it
 * through (show, complete, close with a completed view); any other show fails. It is used up once shown.
 */
public class MBRewardVideoHandler {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final MBridgeIds ids;
    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        this.unitId = unitId;
        this.ids = new MBridgeIds(unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (unitId != null && unitId.matches("\\d+")) {
            main.post(() -> listener.onLoadSuccess(ids));
            main.post(() -> {
                ready = true;
                listener.onVideoLoadSuccess(ids);
            });
        } else {
            main.post(() -> listener.onVideoLoadFail(ids, "No fill: unit id '" + unitId + "' is not all digits"));
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void show(Activity activity) {
        if (!ready) {
            main.post(() -> listener.onShowFail(ids, "Video not ready or already shown"));
            return;
        }
        ready = false;
        main.post(() -> listener.onAdShow(ids));
        main.post(() -> listener.onVideoComplete(ids));
        main.post(() -> listener.onAdClose(ids, new RewardInfo(true)));
    }
}
