// Stand-in for the cast framework's session manager (not served by any registry here).
package com.google.android.gms.cast.framework;

public final class SessionManager {
    private CastSession session;

    /** Null while no device is connected, as here unless a test gives a session. */
    public CastSession getCurrentCastSession() {
        return session;
    }

    /** Stand-in only: a test connects (or, with null, disconnects) a session. */
    public void setCurrentCastSession(CastSession session) {
        this.session = session;
    }
}
