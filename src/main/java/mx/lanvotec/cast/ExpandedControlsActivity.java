package mx.lanvotec.cast;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * Full-screen controls of the media playing on the cast session, as the cast framework draws them.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {
}
