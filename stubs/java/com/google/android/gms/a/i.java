// Stand-in for the analytics service's tracker: keeps the fields set on it and writes each hit,
// with those fields, to the log instead of sending it.
package com.google.android.gms.a;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class i {
    private final Map<String, String> fields = new HashMap<>();

    /** Sets a field sent with every later hit. */
    public void a(String name, String value) {
        fields.put(name, value);
    }

    /** Sends a hit. */
    public void a(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(fields);
        sent.putAll(hit);
        Log.i("Analytics", sent.toString());
    }
}
