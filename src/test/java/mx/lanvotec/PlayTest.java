/*
 * Drives taps on channel rows, episode rows and mirror links through to PlayerActivity. It reads
 * back the URI and headers handed to the player's video view by reflection. With a Cast session
 * set, the same taps must instead load media on the session and open ExpandedControlsActivity.
 * builtInList, serie and mirrors each build a screen and wait until its list is filled, and
 * ScreenTest.next opens the screen that was started.
 */
package mx.lanvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mx.lanvotec.cast.ExpandedControlsActivity;
import mx.lanvotec.model.Movie;
import mx.lanvotec.model.Serie;
import mx.lanvotec.util.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PlayTest extends ScreenTest {
    /**
     * Used as both images of the test Serie and Movie, and expected back as the cast image for
     * episodes and movies.
     */
    static final String POSTER = "http://image.tmdb.org/t/p/w300/vigilantes.png";

    /** The URI and headers the player's video view was given, once it has them. */
    private static List<Object> playing(PlayerActivity player) throws InterruptedException {
        Object video = player.findViewById(R.id.videoView);
        // mUri is filled only once the player has a link, so waiting on it also covers the time
        // taken to resolve an embed page. The headers are read afterwards, from the same state.
        waitFor(() -> ReflectionHelpers.getField(video, "mUri") != null);
        return Arrays.asList(ReflectionHelpers.getField(video, "mUri").toString(), ReflectionHelpers.getField(video, "mHeaders"));
    }

    private static MainActivity builtInList() throws InterruptedException {
        // The ready preference is written before the activity is built so that its creation
        // already sees it. Waiting for row 2 means at least three channel rows are laid out before
        // any tap.
        AppConstants.preferences.edit().putBoolean("ready", true).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(main, 2);
        return main;
    }

    static SerieActivity serie() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SerieActivity.class)
                .putExtra("serie", new Serie("101", "Los Vigilantes del Puerto", "Drama", POSTER, POSTER, "10"));
        SerieActivity serie = Robolectric.buildActivity(SerieActivity.class, intent).setup().get();
        ExpandableListView episodes = (ExpandableListView) serie.findViewById(R.id.rv);
        // More than three children means the first season header and its episodes are shown. Child
        // 0 is the header, and children 1 and 2 are episodes 01x01 and 01x02.
        waitFor(() -> episodes.getChildCount() > 3);
        return serie;
    }

    private static MirrorsActivity mirrors(String movieId) throws InterruptedException {
        Movie movie = new Movie(movieId, "Persecución en la Sierra", "2016", "Acción", "7.1", POSTER, POSTER);
        MovieActivity details = Robolectric.buildActivity(MovieActivity.class, new Intent().putExtra("movie", movie)).setup().get();
        // The button only gets its listener once the movie's details have loaded; for an unknown
        // movie it never does, as VodTest shows.
        waitFor(() -> details.findViewById(R.id.fab).hasOnClickListeners());
        details.findViewById(R.id.fab).performClick();
        MirrorsActivity mirrors = next(details, MirrorsActivity.class);
        ListView links = mirrors.getListView();
        waitFor(() -> links.getChildCount() > 0);
        return mirrors;
    }

    @Test
    public void aChannelTapPlaysThatStream() throws Exception {
        MainActivity main = builtInList();
        row(main, 0).performClick();
        // A channel stream gets "?app=mx.lanvotec" appended and no headers, while row 2 plays its
        // list URL as it stands.
        assertEquals(Arrays.asList("http://app.mediaservice.example/live/101.m3u8?app=mx.lanvotec", Collections.emptyMap()),
                playing(next(main, PlayerActivity.class)));
        row(main, 2).performClick();
        assertEquals("http://iptv.lists.example/live/ritmo.m3u8", playing(next(main, PlayerActivity.class)).get(0));

        // After filtering on "ritmo", "Canal Uno" is gone and the ritmo channel is row 0. The
        // started intent still carries position 2, its index in the unfiltered list.
        search(main, "ritmo");
        waitFor(() -> !texts(main).contains("Canal Uno"));
        row(main, 0).performClick();
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("position", -1));
    }

    @Test
    public void anEpisodeTapPlaysItsResolvedLinkWithTheReferer() throws Exception {
        SerieActivity serie = serie();
        ((ExpandableListView) serie.findViewById(R.id.rv)).getChildAt(1).performClick();
        assertEquals(Arrays.asList("http://rapidvideo.com/v/vig101.mp4", Collections.singletonMap("Referer", "10")),
                playing(next(serie, PlayerActivity.class)));
    }

    @Test
    public void aLinkTapPlaysTheResolvedLinkOrShowsTheLinkError() throws Exception {
        // MirrorsActivity must finish itself as soon as a link is tapped.
        MirrorsActivity mirrors = mirrors("201");
        shadowOf(mirrors.getListView()).performItemClick(0);
        assertTrue(mirrors.isFinishing());
        assertEquals("http://rapidvideo.com/v/per201.mp4", playing(next(mirrors, PlayerActivity.class)).get(0));

        // The second link of movie 202 cannot be resolved, so the player opens, shows the error
        // toast and finishes.
        MirrorsActivity broken = mirrors("202");
        shadowOf(broken.getListView()).performItemClick(1);
        PlayerActivity player = next(broken, PlayerActivity.class);
        waitFor(player::isFinishing);
        assertEquals("No se pudo abrir el enlace", ShadowToast.getTextOfLatestToast());
    }

    /** What the cast session loaded once the expanded controls open. */
    private static List<Object> cast(Activity from, CastSession session) throws InterruptedException {
        // getNextStartedActivity consumes the start it checks, so each call of cast looks at a
        // fresh start.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        assertEquals(ExpandedControlsActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        MediaInfo info = session.getRemoteMediaClient().getMediaInfo();
        return Arrays.asList(info.getContentId(), info.getMetadata().getString(MediaMetadata.KEY_TITLE),
                info.getMetadata().getImages().get(0).getUrl());
    }

    @Test
    public void withACastSessionEachTapLoadsTheMediaThere() throws Exception {
        MainActivity main = builtInList();
        SerieActivity serie = serie();
        MirrorsActivity mirrors = mirrors("201");
        // The session is set only after all three screens are built, so each screen has to look it
        // up when tapped. The shared CastContext outlives the test, which is why startServers
        // resets it to null.
        CastSession session = new CastSession();
        CastContext.getSharedInstance(main).getSessionManager().setCurrentCastSession(session);

        row(main, 0).performClick();
        assertEquals(Arrays.asList("http://app.mediaservice.example/live/101.m3u8?app=mx.lanvotec", "Canal Uno",
                Uri.parse("http://app.mediaservice.example/logos/101.png")), cast(main, session));

        ((ExpandableListView) serie.findViewById(R.id.rv)).getChildAt(2).performClick();
        // The episode is cast under its shown title "01x02 - La tormenta" with the series poster.
        assertEquals(Arrays.asList("https://streamango.com/v/d/vig102.mp4", "01x02 - La tormenta", Uri.parse(POSTER)), cast(serie, session));

        shadowOf(mirrors.getListView()).performItemClick(1);
        assertEquals(Arrays.asList("http://www.raptu.com/v/per201.mp4", "Persecución en la Sierra", Uri.parse(POSTER)), cast(mirrors, session));
        // Each tap started only the expanded controls, so main has no further start, in particular
        // no PlayerActivity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
