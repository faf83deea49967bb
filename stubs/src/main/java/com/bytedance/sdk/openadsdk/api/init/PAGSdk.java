// Stand-in for the Pangle SDK: answers loads locally, no network.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Init succeeds for an all-digit app id and fails for any other; the answer is posted to the main looper. */
public final class PAGSdk {
    private PAGSdk() {}

    public interface PAGInitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        String appId = config.appId;
        boolean valid = appId != null && appId.matches("\\d+");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (valid) callback.success();
            else callback.fail(1, "Invalid app id: " + appId);
        });
    }
}
