// Stand-in for the Pangle SDK: answers loads locally, no network.
package com.bytedance.sdk.openadsdk.api.interstitial;

/** A load request; the slot id is passed beside it. */
public class PAGInterstitialRequest {
}
