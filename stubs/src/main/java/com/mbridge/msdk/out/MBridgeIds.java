// Stand-in for the Mintegral SDK: answers loads locally, no network.
package com.mbridge.msdk.out;

/** Names the unit a callback is about. */
public class MBridgeIds {
    private final String unitId;

    public MBridgeIds(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public String toString() {
        return "MBridgeIds(" + unitId + ")";
    }
}
