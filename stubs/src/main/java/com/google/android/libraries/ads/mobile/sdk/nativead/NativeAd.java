// Stand-in for the Google Mobile Ads SDK (next-gen): answers loads locally, no network.
package com.google.android.libraries.ads.mobile.sdk.nativead;

import com.google.android.libraries.ads.mobile.sdk.common.Ad;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;

/** A loaded native ad. */
public class NativeAd implements Ad {
    private final ResponseInfo responseInfo;

    NativeAd(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }

    @Override
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
