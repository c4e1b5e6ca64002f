// Stand-in for the analytics service's tracker: keeps the fields set on it and writes each hit,
// with those fields, to the log instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class Tracker {
    private final Map<String, String> fields = new HashMap<>();

    /** Sets a field sent with every later hit. */
    public void set(String name, String value) {
        fields.put(name, value);
    }

    /** Sends a hit. */
    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(fields);
        sent.putAll(hit);
        Log.i("Analytics", sent.toString());
    }
}
