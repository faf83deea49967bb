// Stand-in for the Adjust SDK: records what it is given, sends nothing.
package com.adjust.sdk;

import android.util.Log;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Adjust {
    private static final String TAG = "Adjust";
    /**
     * The real Adjust class offers no way to read tracked calls back. This stub keeps each entry
     * in these static lists and returns them through the two getters below.
     */
    private static final List<String> trackedEvents = new CopyOnWriteArrayList<>();
    private static final List<String> trackedAdRevenues = new CopyOnWriteArrayList<>();
    private static volatile AdjustConfig config;

    private Adjust() {}

    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i(TAG, "initSdk " + adjustConfig.appToken + " (" + adjustConfig.environment + ")");
    }

    public static void trackEvent(AdjustEvent event) {
        String revenue = event.currency == null ? "" : event.revenue + " " + event.currency + " ";
        record(trackedEvents, "trackEvent", event.eventToken + " " + revenue + event.callbackParameters);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        record(trackedAdRevenues, "trackAdRevenue", adRevenue.source + " " + adRevenue.revenue + " "
                + adRevenue.currency + " network=" + adRevenue.getAdRevenueNetwork() + " unit="
                + adRevenue.getAdRevenueUnit() + " placement=" + adRevenue.getAdRevenuePlacement());
    }

    /** The events tracked since initSdk: "token [revenue currency ]{callback parameters}". */
    public static List<String> getTrackedEvents() {
        return Collections.unmodifiableList(trackedEvents);
    }

    /** The ad revenues tracked since initSdk: "source revenue currency network=.. unit=.. placement=..". */
    public static List<String> getTrackedAdRevenues() {
        return Collections.unmodifiableList(trackedAdRevenues);
    }

    private static void record(List<String> list, String call, String entry) {
        if (config == null) {
            Log.w(TAG, call + " before initSdk, dropped: " + entry);
            return;
        }
        list.add(entry);
        Log.i(TAG, call + " " + entry);
    }
}
