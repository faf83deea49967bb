// Stand-in for the Pangle SDK: answers loads locally, no network.
package com.bytedance.sdk.openadsdk.api.reward;

/** A load request; the slot id is passed beside it. */
public class PAGRewardedRequest {
}
