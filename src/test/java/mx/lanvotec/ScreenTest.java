/*
 * Base class for the Robolectric screen tests. Before each test it starts ContentServer, clears
 * the down-host property, drops the DatabaseHelper singleton and any cast session, so that no
 * state carries over between tests. The waiting helpers idle the main looper in short steps while
 * real time passes, because request answers are posted to that looper. The other helpers read list
 * rows, visible texts, image centre colours and the next started screen, and type into the search
 * field.
 */
package mx.lanvotec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastContext;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mx.lanvotec.database.DatabaseHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.ContentServer;

/** Runs the screens, on a tall phone, against the stand-in servers, with no cast session and a new database. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public abstract class ScreenTest {

    @Before
    public void startServers() throws Exception {
        ContentServer.start();
        System.clearProperty("standin.down");
        // Clearing the static instance makes the next getInstance call open a fresh helper rather
        // than reuse one from an earlier test.
        DatabaseHelper.instance = null;
        // PlayTest sets a session on the application-wide CastContext, which would otherwise leak
        // into later tests.
        CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager().setCurrentCastSession(null);
    }

    /** Runs the main looper, where requests answer, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds of real time. Each round advances the looper's clock by 20
        // ms and sleeps 10 ms so that background threads can deliver their answers.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** Lets requests that nothing on screen waits for answer. */
    static void settle() throws InterruptedException {
        // A fixed 100 rounds amount to about 2 s of looper time and at least 1 s of real time. It
        // is meant for answers that no visible condition reveals.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** Row i of the screen's list, once it is laid out. */
    static View row(Activity activity, final int i) throws InterruptedException {
        final RecyclerView list = activity.findViewById(R.id.rv);
        // Only rows that are laid out count, so i must fall within the visible part of the list.
        // The tall screen in @Config leaves room for more rows.
        waitFor(() -> list.getChildCount() > i);
        return list.getChildAt(i);
    }

    /** Types a query into the toolbar's search field. */
    static void search(Activity activity, String query) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        // The action view is expanded first so that the search field exists. Passing false for
        // submit fires only the text-change listener.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
    }

    /** Stores a list as ListsActivity does; returns its id. */
    static String store(String name, String url) {
        ContentValues values = new ContentValues();
        values.put("lista_nombre", name);
        values.put("lista_url", url);
        values.put("lista_primaria", 0);
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, which would then come
        // back as "-1".
        return String.valueOf(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).database.insert("listas", null, values));
    }

    /** The texts shown in a view tree, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view drops its whole subtree. Empty texts are skipped, and the rest are
        // gathered depth-first in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The colour at the centre of the image an ImageView shows, or 0 while it shows none. */
    static int colour(ImageView view) {
        Drawable image = view.getDrawable();
        // A missing drawable or one that is not a bitmap reads as 0. A fully transparent black
        // centre pixel also reads as 0, so callers treat 0 as "not yet loaded".
        if (!(image instanceof BitmapDrawable)) {
            return 0;
        }
        android.graphics.Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Opens the screen that the given one started last, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Taking the intent removes it from the queue, so consecutive calls see consecutive
        // starts. If nothing was started, the intent is null and reading its component throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
