// Stand-in for the Mintegral SDK: answers loads locally, no network.
package com.mbridge.msdk.out;

import android.content.Context;
import android.util.Log;
import java.util.HashMap;
import java.util.Map;

/** The SDK object: builds the configuration map and takes it at init. */
public class MBridgeSDK {
    MBridgeSDK() {}

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> map, Context context) {
        Log.i("MBridgeSDK", "init " + map);
    }
}
