/*
 * Shows the general preferences on a screen with a toolbar. SettingsFragment reads and writes the
 * "pref" shared-preferences file, the same file the application opens at startup. Edits made here,
 * such as the built-in list URL "u", are therefore visible through AppConstants.preferences.
 */
package mx.lanvotec;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import java.lang.reflect.Field;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingsActivity extends DelegateActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Aaargh.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // getDelegate() comes from DelegateActivity; the toolbar becomes the support action bar
        // through it.
        super.getDelegate().setSupportActionBar(toolbar);
        super.getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Apply the pixel font to the toolbar title through its private field
        Typeface font = Typeface.createFromAsset(getAssets(),"fonts/dash_pixel-7.ttf");
        try {
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);

            TextView titleTextView = (TextView) f.get(toolbar);
            titleTextView.setTypeface(font);

        } catch (Exception e) {}

        // The fragment replaces whatever is in content_frame.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new SettingsFragment())
                 .commit();
    }

    public static final class SettingsFragment extends PreferenceFragment {

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            final PreferenceManager preferenceManager = getPreferenceManager();
            // The file name must be set before addPreferencesFromResource so the preferences bind
            // to "pref" rather than the default file.
            preferenceManager.setSharedPreferencesName("pref");
            preferenceManager.getSharedPreferences();

            addPreferencesFromResource(R.xml.pref_general);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity; the item still goes on to the superclass, whose
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
             finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
