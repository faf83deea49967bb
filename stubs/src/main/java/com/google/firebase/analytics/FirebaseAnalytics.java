// Stand-in for Firebase Analytics: records the events it is given, sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final List<String> loggedEvents = new CopyOnWriteArrayList<>();

    private FirebaseAnalytics() {}

    /** The first call initialises the SDK; an instance exists only from then on. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
            Log.i(TAG, "initialised");
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> values = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) values.put(key, params.get(key));
        }
        String entry = name + " " + values;
        loggedEvents.add(entry);
        Log.i(TAG, "logEvent " + entry);
    }

    /** The events logged: "name {parameters}". */
    public List<String> getLoggedEvents() {
        return Collections.unmodifiableList(loggedEvents);
    }
}
