// Stand-in for the analytics service, which no registry here serves: the app's analytics
// instance. It sends nothing anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A new tracker. */
    public Tracker newTracker() {
        // Takes no tracking id, unlike the real newTracker.
        return new Tracker();
    }
}
