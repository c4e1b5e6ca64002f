package mx.lanvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;

import mx.lanvotec.adapter.EpgAdapter;
import mx.lanvotec.cast.ExpandedControlsActivity;
import mx.lanvotec.database.DatabaseHelper;
import mx.lanvotec.model.Enlace;
import mx.lanvotec.model.EpgEntry;
import mx.lanvotec.model.Movie;
import mx.lanvotec.model.Serie;
import mx.lanvotec.util.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BuildTest extends ScreenTest {
    private static final String IMAGE = "http://image.tmdb.org/t/p/w300/vigilantes.png";

    @Test
    public void settingsSaveTheBuiltInListUrl() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertNotNull(settings.getDelegate().getSupportActionBar());
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
        EditTextPreference url = (EditTextPreference) fragment.findPreference("u");
        assertEquals("http://app.mediaservice.example/tv.m3u", url.getText());

        url.setText("http://iptv.lists.example/deportes.m3u");
        assertEquals("http://iptv.lists.example/deportes.m3u", AppConstants.preferences.getString("u", ""));
    }

    @Test
    public void guideRowsShowTimeAndProgramme() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EpgAdapter adapter = new EpgAdapter(activity, Arrays.asList(new EpgEntry("20:00", "Noticias"), new EpgEntry("21:30", "Cine")));
        assertEquals(Arrays.asList("21:30", "Cine"), texts(adapter.getView(1, null, new FrameLayout(activity))));
    }

    @Test
    public void insertStreamStoresARow() {
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        db.insertStream("Canal Uno", "Canal 1", "Noticias");
        Cursor cursor = db.database.rawQuery("SELECT stream_nombre, stream_nombre_2, stream_programa FROM streams", null);
        cursor.moveToFirst();
        assertEquals(Arrays.asList("Canal Uno", "Canal 1", "Noticias"), Arrays.asList(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        cursor.close();
    }

    @Test
    public void everyScreenOpensWithItsCallersExtras() throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        Movie movie = new Movie("201", "Persecución en la Sierra", "2016", "Acción", "7.1", IMAGE, IMAGE);
        ArrayList<Enlace> links = new ArrayList<>(Arrays.asList(new Enlace("http://rapidvideo.com/e/per201", "720p", "Latino")));
        Intent[] intents = {
                new Intent(context, MainActivity.class),
                new Intent(context, ListsActivity.class),
                new Intent(context, SettingsActivity.class),
                new Intent(context, VodActivity.class),
                new Intent(context, SerieActivity.class).putExtra("serie", new Serie("101", "Los Vigilantes del Puerto", "Drama", IMAGE, IMAGE, "10")),
                new Intent(context, MovieActivity.class).putExtra("movie", movie),
                new Intent(context, MirrorsActivity.class).putParcelableArrayListExtra("mirrors", links).putExtra("movie", movie),
                new Intent(context, PlayerActivity.class).putExtra("type", PlayerActivity.PlaybackType.STREAMING)
                        .putExtra("title", "Canal Uno").putExtra("url", "http://app.mediaservice.example/live/101.m3u8"),
                new Intent(context, ExpandedControlsActivity.class)};
        int declared = 0;
        for (ActivityInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            declared += info.name.startsWith("mx.lanvotec.") ? 1 : 0;
        }
        assertEquals(declared, intents.length);
        for (Intent intent : intents) {
            Activity screen = Robolectric.buildActivity(loadScreen(intent), intent).setup().get();
            assertFalse(intent.getComponent().getClassName(), screen.isFinishing());
        }
    }

    private static Class<? extends Activity> loadScreen(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
