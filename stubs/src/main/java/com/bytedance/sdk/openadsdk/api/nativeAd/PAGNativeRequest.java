// Stand-in for the Pangle SDK: answers loads locally, no network.
package com.bytedance.sdk.openadsdk.api.nativeAd;

/** A load request; the slot id is passed beside it. */
public class PAGNativeRequest {
}
