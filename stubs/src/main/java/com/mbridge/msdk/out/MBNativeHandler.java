// Stand-in for the Mintegral SDK: answers loads locally, no network.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import java.util.Collections;
import java.util.Map;

/**
 * Native ads: an all-digit "unit_id" fills with one campaign whose headline names the unit, any
 * other fails. A registered view logs an impression and reports its clicks.
 */
public class MBNativeHandler {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Object unitId;
    private NativeListener.NativeAdListener listener;

    public MBNativeHandler(Map<String, Object> properties, Context context) {
        this.unitId = properties.get("unit_id");
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (unitId instanceof String && ((String) unitId).matches("\\d+")) {
            Campaign campaign = new Campaign("Mintegral ad " + unitId, "Native ad for unit " + unitId, "Install");
            main.post(() -> listener.onAdLoaded(Collections.singletonList(campaign), 0));
        } else {
            main.post(() -> listener.onAdLoadError("No fill: unit id '" + unitId + "' is not all digits"));
        }
    }

    public void registerView(View view, Campaign campaign) {
        view.setOnClickListener(v -> main.post(() -> listener.onAdClick(campaign)));
        main.post(() -> listener.onLoggingImpression(0));
    }
}
