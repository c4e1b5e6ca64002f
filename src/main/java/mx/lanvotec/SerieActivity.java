/*
 * Shows a series with its episodes grouped by season in an ExpandableListView. onCreate shows the
 * image and binds an EpisodeAdapter to the still-empty seasons field, then requests "episodios/"
 * plus the series id. The response is a JSON object keyed by season number, and each season and
 * episode parsed from it is appended to that same list before the adapter is notified. Parsing may
 * shorten the series title, and onResume reports the current title to analytics.
 */
package mx.lanvotec;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import mx.lanvotec.adapter.EpisodeAdapter;
import mx.lanvotec.model.Episode;
import mx.lanvotec.model.Season;
import mx.lanvotec.model.Serie;
import mx.lanvotec.util.AppConstants;
import mx.lanvotec.util.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SerieActivity extends AppCompatActivity {

    private Serie serie;
    private EpisodeAdapter adapter;
    /**
     * Shared with EpisodeAdapter, which reads it as its groups; the response handler fills it in
     * place.
     */
    private List<Season> seasons = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serie);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Apply the pixel font to the toolbar title through its private field
        Typeface font = Typeface.createFromAsset(getAssets(),"fonts/dash_pixel-7.ttf");
        try {
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);

            TextView titleTextView = (TextView) f.get(toolbar);
            titleTextView.setTypeface(font);

        } catch (Exception e) {}

        // The "serie" extra is required; start() puts it there.
        serie = getIntent().getParcelableExtra("serie");

        setTitle(serie.title);

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        final ExpandableListView episodesList = (ExpandableListView ) findViewById(R.id.rv);
        ImageView backdropView = (ImageView) findViewById(R.id.imageView1);

        // Touch devices show the poster; others (TV) prefer the backdrop when there is one
        if (AppConstants.appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {

            Picasso.with(SerieActivity.this).load(serie.imageUrl).into(backdropView, null);

        } else {

            // Without a backdrop, a non-touch device falls back to the poster image.
            if (serie.backdrop.isEmpty()) {

                Picasso.with(SerieActivity.this).load(serie.imageUrl).into(backdropView, null);

            } else {

                Picasso.with(SerieActivity.this).load(serie.backdrop).into(backdropView, null);
            }
        }

        // Besides the seasons, the adapter receives the series poster and plot.
        adapter = new EpisodeAdapter(SerieActivity.this, seasons, serie.imageUrl, serie.plot);
        episodesList.setAdapter(adapter);

        (new HttpClient.RequestTask("episodios/"+serie.id, new HttpClient.RequestTask.Callback() {
            @Override
            public void onResponse(int httpCode, String json) {

                // The spinner hides as soon as any response arrives, whether or not it parses.
                progressBar.setVisibility(View.GONE);

                // Titles over 25 characters are cut to their first 25 plus "...", so a
                // 30-character title becomes 28 characters; the shortened title feeds the episode
                // labels and the analytics screen name.
                if (serie.title.length() > 25) {
                    serie.title = serie.title.substring(0, 25)+"...";
                }

                try {

                    // This local seasons shadows the field, which is why the field is reached as
                    // SerieActivity.this.seasons below.
                    JSONObject seasons = new JSONObject(json);

                    Iterator<String> keys = seasons.keys();

                    List<String> listKeys = new ArrayList<>();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        listKeys.add(key);
                    }

                    // Keys sort by their number, so season "2" comes before "10".
                    Collections.sort(listKeys, new Comparator<String>() {
                        @Override
                        public int compare(String a, String b) {
                            // Every key must be an integer: a non-numeric key throws here, and the
                            // catch runs before any season has been added.
                            return Integer.valueOf(a).compareTo(Integer.valueOf(b));
                        }
                    });

                    for (String key : listKeys) {

                        JSONArray seasonEpisodes = seasons.getJSONArray(key);
                        // Groups are labelled "Season " plus the key and are added in sorted
                        // order.
                        Season season = new Season("Season "+key);
                        SerieActivity.this.seasons.add(season);

                        for (int j = 0; j < seasonEpisodes.length(); j++) {

                            // Each episode is an array read by position: 0 links, 1 poster, 2
                            // episode number, 3 season number, 4 title; optString yields an empty
                            // string for a missing slot.
                            JSONArray episodeLinks = seasonEpisodes.getJSONArray(j);
                            String links = episodeLinks.optString(0);
                            String poster = episodeLinks.optString(1);
                            // Numbers are padded to two digits, so 3 becomes "03". A non-numeric
                            // value throws, and the catch ends all parsing with what was read.
                            String episode = String.format("%02d", Integer.parseInt(episodeLinks.optString(2)) );
                            String seasonNumber = String.format("%02d", Integer.parseInt(episodeLinks.optString(3)) );
                            String episodeTitle = episodeLinks.optString(4);
                            
                            String episodeStr;

                            // Without a title the label is the series title followed by the code,
                            // so season 1 episode 3 gives "01x03" after the name; with a title the
                            // label is "01x03 - " plus the title.
                            if (episodeTitle.isEmpty()) {
                                episodeStr = serie.title+" "+seasonNumber+"x"+episode;
                            } else {
                                episodeStr = seasonNumber+"x"+episode+ " - "+ episodeTitle;
                            }

                            season.episodes.add(new Episode(links, episodeStr, poster));

                        }

                    }

                    adapter.notifyDataSetChanged();
                    // The first season opens expanded once parsing finishes.
                    episodesList.expandGroup(0);

                } catch (Exception e) {
                    // Seasons added before the failure stay visible, because the adapter is still
                    // notified.
                    adapter.notifyDataSetChanged();
                }
            }
        })).execute();

        // Focus goes to the list so key navigation starts on the episodes.
        episodesList.setFocusable(true);
        episodesList.requestFocus();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        ((AnalyticsApplication) getApplication()).getTracker().set("&cd", "Serie - " + serie.title);
    }

    /**
     * Opens this screen with the series under the "serie" extra that onCreate reads.
     */
    public static void start(Context context, Serie serie) {
        Intent intent = new Intent(context, SerieActivity.class);
        intent.putExtra("serie", serie);
        context.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
