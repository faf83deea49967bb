// Stand-in for the Adjust SDK: an event for Adjust.trackEvent, keyed by its event token.
package com.adjust.sdk;

import java.util.Map;
import java.util.TreeMap;

public final class AdjustEvent {
    final String eventToken;
    final Map<String, String> callbackParameters = new TreeMap<>();
    Double revenue;
    String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }
}
