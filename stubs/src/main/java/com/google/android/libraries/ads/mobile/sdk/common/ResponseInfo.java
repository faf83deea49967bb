// Stand-in for the Google Mobile Ads SDK (next-gen): answers loads locally, no network.
package com.google.android.libraries.ads.mobile.sdk.common;

/** Names the adapter class that served a fill. */
public final class ResponseInfo {
    private final String adapterClassName;

    public ResponseInfo(String adapterClassName) {
        this.adapterClassName = adapterClassName;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }
}
