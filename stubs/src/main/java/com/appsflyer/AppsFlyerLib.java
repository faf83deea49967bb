// Stand-in for the AppsFlyer SDK: records what it is given, sends nothing.
package com.appsflyer;

import android.content.Context;
import android.util.Log;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private final List<String> loggedEvents = new CopyOnWriteArrayList<>();
    private final List<String> loggedAdRevenues = new CopyOnWriteArrayList<>();
    private volatile String devKey;
    private volatile boolean started;

    private AppsFlyerLib() {}

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * Only logs the call; the SDK's own debug logging is not switched on.
     */
    public void setDebugLog(boolean debug) {
        Log.i(TAG, "setDebugLog " + debug);
    }

    /** Stores the dev key; the conversion listener is never called by this stand-in. */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        Log.i(TAG, "init " + devKey);
        return this;
    }

    public void start(Context context) {
        if (devKey == null) {
            Log.e(TAG, "start before init: not started");
            return;
        }
        started = true;
        Log.i(TAG, "start");
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        record(loggedEvents, "logEvent", eventName + " " + sorted(eventValues));
    }

    public void logAdRevenue(AFAdRevenueData adRevenueData, Map<String, Object> additionalParameters) {
        AFAdRevenueData d = adRevenueData;
        record(loggedAdRevenues, "logAdRevenue", d.monetizationNetwork + " " + d.mediationNetwork + " "
                + d.revenue + " " + d.currencyIso4217Code + " " + sorted(additionalParameters));
    }

    /** The events logged since start: "name {values}". */
    public List<String> getLoggedEvents() {
        return Collections.unmodifiableList(loggedEvents);
    }

    /** The ad revenues logged since start: "monetization mediation revenue currency {parameters}". */
    public List<String> getLoggedAdRevenues() {
        return Collections.unmodifiableList(loggedAdRevenues);
    }

    private void record(List<String> list, String call, String entry) {
        if (!started) {
            Log.w(TAG, call + " before start, dropped: " + entry);
            return;
        }
        list.add(entry);
        Log.i(TAG, call + " " + entry);
    }

    private static String sorted(Map<String, Object> values) {
        return values == null ? "{}" : new TreeMap<>(values).toString();
    }
}
