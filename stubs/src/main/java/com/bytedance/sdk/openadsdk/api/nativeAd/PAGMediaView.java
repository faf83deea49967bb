// Stand-in for the Pangle SDK: answers loads locally, no network.
package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.content.Context;
import android.view.View;

/** The native ad's media, a plain View. */
public class PAGMediaView extends View {
    PAGMediaView(Context context) {
        super(context);
    }
}
