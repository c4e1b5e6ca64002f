// Stand-in for a cast session (not served by any registry here): one remote media client.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public final class CastSession {
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

    public RemoteMediaClient getRemoteMediaClient() {
        // Never null here, unlike the real one.
        return remoteMediaClient;
    }
}
