// Stand-in for the cast framework's expanded controller screen (not served by any registry
// here): a plain screen that shows the title of the media the cast session loaded.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

public class ExpandedControllerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows only the title as plain text, while the real screen also has playback controls.
        TextView title = new TextView(this);
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        if (session != null && session.getRemoteMediaClient().getMediaInfo() != null) {
            title.setText(session.getRemoteMediaClient().getMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE));
        }
        setContentView(title);
    }
}
