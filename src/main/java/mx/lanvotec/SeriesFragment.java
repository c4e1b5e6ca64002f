package mx.lanvotec;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import mx.lanvotec.adapter.SerieAdapter;
import mx.lanvotec.model.Serie;
import mx.lanvotec.util.AppConstants;
import mx.lanvotec.util.HttpClient;

import org.json.JSONArray;

/**
 * Grid of series loaded from the "series" request; the same adapter is also published as
 * VodActivity.currentAdapter.
 */
public final class SeriesFragment extends Fragment {

    public static SeriesFragment newInstance() {
        return new SeriesFragment();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_series, container, false);
        final ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
        RecyclerView rv = rootView.findViewById(R.id.rv);

        rv.setHasFixedSize(true);
        WindowManager wm = (WindowManager) this.getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        double wi = (double) width / (double) metrics.densityDpi;
        double hi = (double) height / (double) metrics.densityDpi;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        double screenInches = Math.sqrt(x + y);
        int orientation = this.getActivity().getResources().getConfiguration().orientation;
        int columnas;
        // Touch devices: one column in portrait, two in landscape; other devices get three
        if (AppConstants.appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                columnas = 1;
            } else {
                columnas = 2;
            }
        } else {
            columnas = 3;
        }

        rv.setLayoutManager(new GridLayoutManager(this.getActivity(), columnas));

        // A fresh list on every view creation, filled by this view's own request, so a recreated
        // view starts empty until its request answers.
        final List<Serie> series = new ArrayList<>();

        final SerieAdapter adapter = new SerieAdapter(this.getActivity(), series);
        // Shared through a static field, so the last fragment to create its view owns it.
        VodActivity.currentAdapter = adapter;

        rv.setAdapter(adapter);

        new HttpClient.RequestTask("series", new HttpClient.RequestTask.Callback() {
            @Override
            public void onResponse(int code, String res) {
                try {
                    // Each element must be an array of at least five strings, in order: id, title,
                    // subtitle, logo, poster. Any parse error ends the loop, and rows added before
                    // it stay in the list and are shown.
                    JSONArray list = new JSONArray(res);
                    JSONArray row;
                    String id, title, subtitle, logo, poster;
                    for (int i = 0; i < list.length(); i++) {
                        row = list.getJSONArray(i);
                        id = row.getString(0);
                        title = row.getString(1);
                        subtitle = row.getString(2);
                        logo = row.getString(3);
                        poster = row.getString(4);
                        // Values not starting with "http" are treated as paths on the image host
                        // and get its base URL prefixed.
                        if (!logo.startsWith("http")) logo = "https://image.tmdb.org/t/p/" + logo;
                        if (!poster.startsWith("http")) poster = "https://image.tmdb.org/t/p/" + poster;

                        series.add(new Serie(id, title, subtitle, logo, poster, "10"));
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception ignored) {
                    adapter.notifyDataSetChanged();
                }
                // The notification flag is reset before the search, so it is handled once even
                // when no series matches. A fragment that is no longer attached leaves it to the next.
                if (AppConstants.notificationType == 3 && isAdded()) {
                    AppConstants.notificationType = 0;
                    Bundle extras = getActivity().getIntent().getExtras();
                    if (extras != null) {
                        // "0" is the default for a missing extra and means no series was
                        // requested.
                        String qSerie = extras.getString("msg_3", "0");
                        if (!qSerie.equals("0")) {
                            for (Serie serie : series) {
                                // Only the first series whose id matches is opened.
                                if (serie.id.equals(qSerie)) {
                                    SerieActivity.start(getActivity(), serie);
                                    break;
                                }
                            }
                        }
                    }
                }

                // Runs whether or not parsing succeeded, so the spinner never stays up after a
                // response.
                progressBar.setVisibility(View.GONE);
            }
        }).execute();

        rv.setFocusable(true);
        rv.requestFocus();
        return rootView;
    }
}
