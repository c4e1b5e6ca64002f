/*
 * Checks the video-on-demand screens: VodActivity with its movie and series tabs and search, a
 * series' seasons, movie details and mirror links, a justified plot, and the mirror language
 * flags. Screens are read through ScreenTest's text helpers, with the first text of each row
 * standing for that row. Several tests reuse PlayTest's serie helper and POSTER.
 */
package mx.lanvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import mx.lanvotec.adapter.SerieAdapter;
import mx.lanvotec.model.Enlace;
import mx.lanvotec.model.Movie;
import mx.lanvotec.model.Serie;
import mx.lanvotec.util.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

public class VodTest extends ScreenTest {

    /**
     * A known movie title appearing shows that the movie list has loaded.
     */
    private static VodActivity vod(Intent intent) throws InterruptedException {
        VodActivity vod = Robolectric.buildActivity(VodActivity.class, intent).setup().get();
        waitFor(() -> texts(vod).contains("Boda en Tlacotalpan"));
        return vod;
    }

    /** The first text of each row of the given tab. */
    private static List<String> rows(VodActivity vod, int tab) {
        // Assumes the pager's child views follow tab order, so getChildAt(tab) is that tab's page.
        ViewPager pager = (ViewPager) vod.findViewById(R.id.viewpager);
        RecyclerView list = (RecyclerView) pager.getChildAt(tab).findViewById(R.id.rv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)).get(0));
        }
        return rows;
    }

    @Test
    public void theMainMenuOpensBothTabsAndSearchNarrowsTheShownOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Discards whatever MainActivity started on its own, so that next() then sees the start
        // made by the menu item.
        shadowOf(main).getNextStartedActivity();
        shadowOf(main).clickMenuItem(R.id.vod);
        VodActivity vod = next(main, VodActivity.class);
        waitFor(() -> texts(vod).contains("Boda en Tlacotalpan"));
        TabLayout tabs = (TabLayout) vod.findViewById(R.id.tabs);
        assertEquals(Arrays.asList("Películas", "Series"), Arrays.asList(tabs.getTabAt(0).getText(), tabs.getTabAt(1).getText()));

        // "E" keeps three movies and removes the genre headers, even though "Comedia" contains an
        // e, so the filtered list shows movies only.
        search(vod, "E");
        waitFor(() -> rows(vod, 0).size() == 3);
        assertEquals(Arrays.asList("Persecución en la Sierra", "El Último Tren", "Boda en Tlacotalpan"), rows(vod, 0));

        ((ViewPager) vod.findViewById(R.id.viewpager)).setCurrentItem(1);
        // A lowercase "cocina" matches "Cocina de Barrio". The movie tab still holds its three
        // filtered rows, so a search narrows only the shown tab.
        search(vod, "cocina");
        waitFor(() -> rows(vod, 1).size() == 1);
        assertEquals(Arrays.asList("Cocina de Barrio"), rows(vod, 1));
        assertEquals(3, rows(vod, 0).size());
    }

    @Test
    public void theSeriesGridShowsTheApiSeriesAndANotificationOpensOne() throws Exception {
        // The series answer arrives after the user left the screen
        CountDownLatch answer = new CountDownLatch(1);
        // Blocks AsyncTask's serial executor until the latch opens, so tasks queued behind it
        // wait. The first screen is built and destroyed while blocked, and its queued work then
        // completes against a destroyed screen. settle lets it finish before a second screen is
        // built.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                answer.await();
            } catch (InterruptedException ignored) {
            }
        });
        Robolectric.buildActivity(VodActivity.class, new Intent().putExtra("msg_3", "102")).setup().pause().stop().destroy();
        answer.countDown();
        settle();
        // The msg_3 extra "102" makes the screen start SerieActivity for series 102. afterwards
        // AppConstants.notificationType must be back at 0.
        VodActivity vod = vod(new Intent().putExtra("msg_3", "102"));
        waitFor(() -> rows(vod, 1).size() == 3);
        assertEquals(Arrays.asList("Los Vigilantes del Puerto", "Cocina de Barrio", "Estrellas del Desierto"), rows(vod, 1));
        Serie first = ((SerieAdapter) ((RecyclerView) ((ViewPager) vod.findViewById(R.id.viewpager)).getChildAt(1)
                .findViewById(R.id.rv)).getAdapter()).series.get(0);
        // The series' two images are different URLs, a larger jpg for imageUrl and a smaller png
        // for backdrop, so the fields must not be swapped.
        assertEquals(Arrays.asList("https://image.tmdb.org/t/p/w500/vigilantes.jpg", "http://image.tmdb.org/t/p/w300/vigilantes.png"),
                Arrays.asList(first.imageUrl, first.backdrop));

        Intent opened = shadowOf(vod).getNextStartedActivity();
        assertEquals("102", ((Serie) opened.getParcelableExtra("serie")).id);
        assertEquals(0, AppConstants.notificationType);
    }

    @Test
    public void aSeriesShowsItsSeasonsAndEpisodes() throws Exception {
        SerieActivity serie = PlayTest.serie();
        // Episodes with a title show "01x02 - La tormenta". The third episode is shown as the
        // series name plus its number. Each season header is followed by its episode count.
        assertEquals(Arrays.asList("Season 1", "(3 Episodios)", "01x01 - Piloto", "01x02 - La tormenta",
                "Los Vigilantes del Puerto 01x03", "Season 2", "(2 Episodios)"), texts(serie.findViewById(R.id.rv)));
    }

    @Test
    public void aMovieOpensItsDetailsAndLinks() throws Exception {
        VodActivity vod = vod(new Intent());
        // Genre headers sit between the movies, so child 1 is the first movie and child 2 is "El
        // Último Tren", whose plot is checked below.
        assertEquals(Arrays.asList("Acción", "Persecución en la Sierra", "El Último Tren", "Comedia", "Boda en Tlacotalpan"), rows(vod, 0));
        ViewGroup movies = (ViewGroup) ((ViewPager) vod.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.rv);
        // A movie row shows the title, then year and genre joined by a space, then the rating.
        assertEquals(Arrays.asList("Persecución en la Sierra", "2016 Acción", "7.1"), texts(movies.getChildAt(1)));
        movies.getChildAt(2).performClick();
        MovieActivity details = next(vod, MovieActivity.class);
        View button = details.findViewById(R.id.fab);
        waitFor(button::hasOnClickListeners);
        assertEquals("Un maquinista retirado vuelve a la vía para un último viaje.", texts(details.findViewById(R.id.textView1)).get(0));

        button.performClick();
        ListView links = next(details, MirrorsActivity.class).getListView();
        waitFor(() -> links.getChildCount() == 2);
        assertEquals(Arrays.asList("480p", "360p"), Arrays.asList(texts(links.getChildAt(0)).get(0), texts(links.getChildAt(1)).get(0)));

        // Movie 999 has no data on the server, so its button never gets a listener. With nothing
        // to wait on, settle gives the request time to fail.
        Movie unknown = new Movie("999", "Sin datos", "2000", "Drama", "0", PlayTest.POSTER, PlayTest.POSTER);
        MovieActivity broken = Robolectric.buildActivity(MovieActivity.class, new Intent().putExtra("movie", unknown)).setup().get();
        settle();
        assertFalse(broken.findViewById(R.id.fab).hasOnClickListeners());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePlotIsJustifiedToTheEdgeWithEveryCharacterDrawn() throws Exception {
        Movie movie = new Movie("202", "El Último Tren", "2015", "Acción", "0", "", PlayTest.POSTER);
        MovieActivity details = Robolectric.buildActivity(MovieActivity.class, new Intent().putExtra("movie", movie)).setup().get();
        waitFor(details.findViewById(R.id.fab)::hasOnClickListeners);
        TextView plot = (TextView) details.findViewById(R.id.textView1);
        // The plot is doubled after two leading spaces, and its first two characters are made
        // bold. The text is therefore long enough to wrap and mixes two styles on the first line.
        SpannableString styled = new SpannableString("  " + plot.getText() + " " + plot.getText());
        styled.setSpan(new StyleSpan(Typeface.BOLD), 2, 4, 0);
        plot.setText(styled);
        settle();

        List<Object[]> drawn = new ArrayList<>();
        // The recording canvas stores each drawn run with its right edge, x plus the measured
        // width, and its baseline y.
        plot.draw(new Canvas(Bitmap.createBitmap(plot.getWidth(), plot.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(new Object[] {text, x + paint.measureText(text), y});
            }
        });
        StringBuilder all = new StringBuilder();
        float firstLineEnd = 0;
        // Runs sharing the first run's baseline form the first line, and the last of them gives
        // that line's end.
        for (Object[] text : drawn) {
            all.append(text[0]);
            if (text[2].equals(drawn.get(0)[2])) {
                firstLineEnd = (float) text[1];
            }
        }
        // Joined runs must equal the styled text exactly, so no character may be dropped or drawn
        // twice by the justification. The first line must end within 3 px of the view's width.
        assertEquals(styled.toString(), all.toString());
        assertEquals(plot.getWidth(), firstLineEnd, 3);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mirrorsShowTheirTitleAndEachLinksQualityAndLanguageFlag() throws Exception {
        // Three links in different languages. Native graphics mode gives the flags real pixels to
        // compare.
        ArrayList<Enlace> enlaces = new ArrayList<>(Arrays.asList(new Enlace("http://a", "720p", "Latino"),
                new Enlace("http://b", "1080p", "Español"), new Enlace("http://c", "480p", "Subtitulado")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MirrorsActivity.class).putParcelableArrayListExtra("mirrors", enlaces);
        MirrorsActivity mirrors = Robolectric.buildActivity(MirrorsActivity.class, intent).setup().get();
        ListView links = mirrors.getListView();
        waitFor(() -> links.getChildCount() == 3);
        // Quality is the only text in a link row; the language is shown only as a flag image.
        assertEquals(Arrays.asList("Selecciona una opción", "720p", "1080p", "480p"), texts(mirrors));

        Set<Integer> flags = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            ImageView flag = links.getChildAt(i).findViewById(R.id.lenguaje);
            // Each flag is waited on until its image loads. Three distinct centre colours mean
            // each language has its own flag.
            waitFor(() -> colour(flag) != 0);
            flags.add(colour(flag));
        }
        assertEquals(3, flags.size());
    }
}
