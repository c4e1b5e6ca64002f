// Stand-in for the analytics service's hit builders; a is the event builder.
package com.google.android.gms.a;

import java.util.HashMap;
import java.util.Map;

public final class f {

    public static class a {
        private final Map<String, String> hit = new HashMap<>();

        public a() {
            hit.put("&t", "event");
        }

        public a a(String category) {
            hit.put("&ec", category);
            return this;
        }

        public a b(String action) {
            hit.put("&ea", action);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(hit);
        }
    }
}
