package mx.lanvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import mx.lanvotec.database.DatabaseHelper;
import mx.lanvotec.util.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ListsTest extends ScreenTest {
    static final String DEPORTES = "http://iptv.lists.example/deportes.m3u";
    static final String NOTICIAS = "http://iptv.lists.example/noticias.m3u";

    private static DatabaseHelper db() {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    static MainActivity showDefault(String url) throws InterruptedException {
        db().setPrimaryList(store("Deportes", url));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(main, 2);
        return main;
    }

    private static boolean checked(ListsActivity lists, int row) {
        return ((RadioButton) ((RecyclerView) lists.findViewById(R.id.rv)).getChildAt(row).findViewById(R.id.radioButton)).isChecked();
    }

    /** Presses a row with a finger until the long press fires, then lifts it. */
    private static AlertDialog longPress(View row) {
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a dialog button; its answer arrives through the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startShowsTheDefaultListWithItsLogosElseTheListsScreen() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(next(first, ListsActivity.class).isFinishing());

        MainActivity main = showDefault(DEPORTES);
        assertEquals(Arrays.asList("Fútbol Total", "Deportes"), texts(row(main, 0)));
        ImageView served = row(main, 0).findViewById(R.id.imageView1);
        waitFor(() -> colour(served) == 0xffef6c00);
        ImageView bundled = new ImageView(main);
        bundled.setImageResource(R.drawable.logo);
        assertEquals(colour(bundled), colour((ImageView) row(main, 1).findViewById(R.id.imageView1)));
    }

    @Test
    public void addingAListDownloadsAndStoresIt() throws Exception {
        ListsActivity lists = Robolectric.buildActivity(ListsActivity.class).setup().get();
        lists.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        View add = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        add.performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.textView1).getVisibility());
        assertNull(shadowOf(lists).getNextStartedActivity());

        ((EditText) dialog.findViewById(R.id.editText1)).setText("iptv.lists.example/deportes.m3u");
        ((EditText) dialog.findViewById(R.id.editText2)).setText("Deportes");
        add.performClick();
        final ListsActivity adding = next(lists, ListsActivity.class);
        waitFor(() -> "La lista Deportes se guardo (3 streams)".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("Deportes", DEPORTES), texts(row(adding, 0)));

        add.performClick();
        next(lists, ListsActivity.class);
        waitFor(() -> "La lista Deportes ya existe".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) dialog.findViewById(R.id.editText1)).setText("iptv.lists.example/nada.m3u");
        add.performClick();
        next(lists, ListsActivity.class);
        waitFor(() -> "La lista Deportes no se pudo cargar (Error HTTP: 404)".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, db().countLists());
    }

    @Test
    public void theBuiltInUrlMarksTheBuiltInListReady() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListsActivity.class)
                .putExtra("url", "http://app.mediaservice.example/tv.m3u").putExtra("title", "");
        ListsActivity lists = Robolectric.buildActivity(ListsActivity.class, intent).setup().get();
        assertTrue(lists.isFinishing());
        assertTrue(AppConstants.preferences.getBoolean("ready", false));
        MainActivity main = next(lists, MainActivity.class);
        assertEquals("Canal Uno", texts(row(main, 0)).get(0));

        store("Deportes", DEPORTES);
        ListsActivity again = Robolectric.buildActivity(ListsActivity.class).setup().get();
        assertEquals(Arrays.asList("TV Ultimate", "http://app.mediaservice.example/tv.m3u"), texts(row(again, 0)));
    }

    @Test
    public void tappingAListShowsItsChannels() throws Exception {
        AppConstants.preferences.edit().putBoolean("ready", true).apply();
        store("Noticias", NOTICIAS);
        MainActivity main = showDefault(DEPORTES);

        shadowOf(main).clickMenuItem(R.id.lists);
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        ListsActivity lists = next(main, ListsActivity.class);
        row(lists, 1).performClick();
        assertEquals("Noticias 24", texts(row(next(lists, MainActivity.class), 0)).get(0));

        row(lists, 0).performClick();
        shadowOf(main).receiveResult(request, shadowOf(lists).getResultCode(), shadowOf(lists).getResultIntent());
        waitFor(() -> texts(main).contains("Canal Uno"));
    }

    @Test
    public void theRadioOrALongPressMakesAListTheDefault() throws Exception {
        store("Deportes", DEPORTES);
        store("Noticias", NOTICIAS);
        ListsActivity lists = Robolectric.buildActivity(ListsActivity.class).setup().get();

        row(lists, 1).findViewById(R.id.radioButton).performClick();
        assertEquals(NOTICIAS, db().getPrimaryListUrl());
        waitFor(() -> checked(lists, 1));

        press(longPress(row(lists, 0)), DialogInterface.BUTTON_POSITIVE);
        assertEquals(DEPORTES, db().getPrimaryListUrl());
        waitFor(() -> checked(lists, 0) && !checked(lists, 1));
    }

    @Test
    public void aLongPressDeletesAListButNotTheBuiltInOne() throws Exception {
        AppConstants.preferences.edit().putBoolean("ready", true).apply();
        store("Deportes", DEPORTES);
        ListsActivity lists = Robolectric.buildActivity(ListsActivity.class).setup().get();

        assertFalse(longPress(row(lists, 0)).getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
        AlertDialog delete = longPress(row(lists, 1));
        assertFalse(lists.isFinishing());
        press(delete, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, db().countLists());
        waitFor(() -> texts(lists).indexOf(DEPORTES) < 0);
    }

    @Test
    public void searchNarrowsTheChannelsAndBackRestoresThem() throws Exception {
        MainActivity main = showDefault(DEPORTES);
        search(main, "BOX");
        waitFor(() -> !texts(main).contains("Fútbol Total"));
        assertTrue(texts(main).contains("Box Clásico"));

        main.onBackPressed();
        assertFalse(main.isFinishing());
        waitFor(() -> texts(main).contains("Fútbol Total"));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theStarMarksAFavouriteOfThatList() throws Exception {
        MainActivity main = showDefault(DEPORTES);
        row(main, 0).findViewById(R.id.imageView2).performClick();
        row(main, 2).performLongClick();
        String listId = db().getListIdByUrl(DEPORTES);
        assertEquals(Arrays.asList("Fútbol Total", "Motor Uno"), db().getFavoriteStreamIds(listId));
        assertEquals(Collections.emptyList(), db().getFavoriteStreamIds("0"));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        PorterDuffColorFilter on = new PorterDuffColorFilter(ContextCompat.getColor(again, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        assertEquals(on, ((ImageView) row(again, 2).findViewById(R.id.imageView2)).getColorFilter());
        assertFalse(on.equals(((ImageView) row(again, 1).findViewById(R.id.imageView2)).getColorFilter()));
    }
}
