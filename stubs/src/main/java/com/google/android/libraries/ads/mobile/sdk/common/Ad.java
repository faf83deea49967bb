// Stand-in for the Google Mobile Ads SDK (next-gen): answers loads locally, no network.
package com.google.android.libraries.ads.mobile.sdk.common;

/** What every loaded ad offers: where its fill came from. */
public interface Ad {
    ResponseInfo getResponseInfo();
}
