package mx.lanvotec;

import android.app.Application;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import mx.lanvotec.util.AppConstants;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class AnalyticsApplication extends Application {

    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        AppConstants.appContext = this;
        AppConstants.preferences = getSharedPreferences("pref", MODE_PRIVATE);
        // The built-in list's URL ("u") starts as pref_general's default
        PreferenceManager.setDefaultValues(this, "pref", MODE_PRIVATE, R.xml.pref_general, false);
        AppConstants.urlParameters = "app=" + getPackageName();
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Aaargh.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
    }

    /**
     * Lazily creates the analytics tracker shared by the activities. Because the method is
     * synchronized, concurrent first calls still create a single instance, and every later call
     * returns that same object.
     */
    public final synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker();
        }
        return tracker;
    }
}
