// Stand-in for the Mintegral SDK: answers loads locally, no network.
package com.mbridge.msdk.out;

/** Banner events. */
public interface BannerAdListener {
    void onLoadSuccessed(MBridgeIds ids);

    void onLoadFailed(MBridgeIds ids, String msg);

    void onClick(MBridgeIds ids);

    void onLogImpression(MBridgeIds ids);

    void onLeaveApp(MBridgeIds ids);

    void showFullScreen(MBridgeIds ids);

    void closeFullScreen(MBridgeIds ids);

    void onCloseBanner(MBridgeIds ids);
}
