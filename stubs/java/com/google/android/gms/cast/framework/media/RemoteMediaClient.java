// Stand-in for the cast framework's remote media client (not served by any registry here): it
// keeps the media it is asked to load and answers with success, as a receiver would.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class RemoteMediaClient {
    private MediaInfo mediaInfo;

    public PendingResult<MediaChannelResult> load(MediaInfo mediaInfo) {
        // getMediaInfo returns this at once, while the real client reports media from the
        // receiver's status.
        this.mediaInfo = mediaInfo;
        return new PendingResult<MediaChannelResult>(new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return new Status(0);
            }
        });
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public interface MediaChannelResult extends Result {
    }
}
