// Stand-in for the Mintegral SDK: answers loads locally, no network.
package com.mbridge.msdk.out;

/** Hands out the one SDK object. */
public class MBridgeSDKFactory {
    private static final MBridgeSDK SDK = new MBridgeSDK();

    public static MBridgeSDK getMBridgeSDK() {
        return SDK;
    }
}
