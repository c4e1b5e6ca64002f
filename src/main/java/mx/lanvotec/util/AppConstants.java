package mx.lanvotec.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * State shared by every screen, set up once by AnalyticsApplication.onCreate.
 */
public final class AppConstants {
    /** The "pref" file that SettingsActivity edits. */
    public static SharedPreferences preferences;
    public static Context appContext;
    /** Parameters added to the URLs of the app's own stream host. */
    public static String urlParameters;
    /** Kind of notification that opened the app; 3 opens the series in VodActivity's "msg_3". */
    public static int notificationType;
}
