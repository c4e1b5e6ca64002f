// Stand-in for the analytics service, which no registry here serves: the app's analytics
// instance, under the name the app calls. It sends nothing anywhere.
package com.google.android.gms.a;

import android.content.Context;

public final class e {
    private static e instance;

    public static synchronized e a(Context context) {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    /** A new tracker. */
    public i b() {
        return new i();
    }
}
