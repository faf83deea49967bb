// Stand-in for the Google Mobile Ads SDK (next-gen): answers loads locally, no network.
package com.google.android.libraries.ads.mobile.sdk.common;

public enum PrecisionType { UNKNOWN, ESTIMATED, PUBLISHER_PROVIDED, PRECISE }
