/*
 * Shows one movie's detail screen and fetches the rest of its data. The "movie" extra, set by
 * start, supplies the title and a first backdrop. A request to "movie/" plus the id returns an
 * "info" array holding a backdrop and a plot, and a "urls" array of links. The floating button
 * gets its click listener only after that response parses, and it then opens MirrorsActivity with
 * the parsed links and the movie.
 */
package mx.lanvotec;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;

import mx.lanvotec.model.Enlace;
import mx.lanvotec.model.Movie;
import mx.lanvotec.util.HttpClient;
import mx.lanvotec.widget.JustifyTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MovieActivity extends AppCompatActivity {

    private Movie movie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Apply the pixel font to the toolbar title through its private field
        Typeface font = Typeface.createFromAsset(getAssets(),"fonts/dash_pixel-7.ttf");
        try {
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);

            TextView titleTextView = (TextView) f.get(toolbar);
            titleTextView.setTypeface(font);

        } catch (Exception e) {}

        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Focus goes to the button so key navigation starts on it.
        fab.requestFocus();

        // onCreate needs this extra: the title and backdrop below read movie directly.
        if(getIntent().hasExtra("movie")) {
            this.movie = getIntent().getParcelableExtra("movie");
        }

        setTitle(this.movie.title);

        final ImageView backdropView = (ImageView) findViewById(R.id.backdrop);

        // The intent's backdrop shows first; the response may replace it below.
        Picasso.with(this).load(movie.backdrop).into(backdropView, null);

        final JustifyTextView plotView = (JustifyTextView) findViewById(R.id.textView1);

        (new HttpClient.RequestTask("movie/"+movie.id, new HttpClient.RequestTask.Callback() {
            @Override
            public void onResponse(int httpCode, String response) {

                try {
                    JSONObject json = new JSONObject(response);

                    JSONArray info = json.getJSONArray("info");
                    JSONArray links = json.getJSONArray("urls");

                    // info is read by position: index 0 is a backdrop URL and index 1 is the plot.
                    String backdrop = info.getString(0);
                    String plot = info.getString(1);

                    // Storing the plot on movie means the movie passed on to MirrorsActivity
                    // carries it.
                    movie.plot = plot;

                    // An empty backdrop keeps the image already loaded from the intent.
                    if (!backdrop.isEmpty()) {
                        Picasso.with(MovieActivity.this).load(backdrop).into(backdropView, null);
                    }
                    plotView.setText(plot);

                    final ArrayList<Enlace> enlaces = new ArrayList<>();

                    for (int i=0; i<links.length(); i++) {
                        JSONArray link = links.getJSONArray(i);
                        // Each link entry is an array whose first three strings build one Enlace.
                        enlaces.add(new Enlace( link.getString(0), link.getString(1), link.getString(2)) );
                    }

                    // Until this point the button has no listener, so taps before the response
                    // arrives, or after a JSON error, do nothing.
                    fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(MovieActivity.this, MirrorsActivity.class);
                            intent.putParcelableArrayListExtra("mirrors", enlaces);
                            intent.putExtra("movie", movie);
                            // MirrorsActivity titles the cast media from these two extras
                            intent.putExtra("nombre", movie.title);
                            intent.putExtra("imagen", movie.poster);
                            startActivity(intent);
                        }
                    });

                } catch (JSONException e) {
                    // On malformed JSON, parsing stops at the failing step and the error is only
                    // printed.
                    e.printStackTrace();
                }
            }
        })).execute();


    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, so each return to the screen sets the screen name again.
        ((AnalyticsApplication) getApplication()).getTracker().set("&cd", "Pelicula - " + movie.title);
    }

    /**
     * Opens this screen with the movie under the "movie" extra that onCreate reads.
     */
    public static void start(Context context, Movie movie) {
        Intent intent = new Intent(context, MovieActivity.class);
        intent.putExtra("movie", movie);
        context.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
