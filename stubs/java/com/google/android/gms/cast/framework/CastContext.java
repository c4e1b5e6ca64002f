// Stand-in for the cast framework's context (not served by any registry here). No cast device is
// attached: its session manager has no session until a test hands one in.
package com.google.android.gms.cast.framework;

import android.content.Context;

public final class CastContext {
    private static CastContext instance;
    private final SessionManager sessionManager = new SessionManager();

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            // No main-thread check or options provider is needed, unlike the real
            // getSharedInstance.
            instance = new CastContext();
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
