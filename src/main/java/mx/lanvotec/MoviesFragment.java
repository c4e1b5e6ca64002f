package mx.lanvotec;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import mx.lanvotec.adapter.MovieAdapter;
import mx.lanvotec.model.ListTitle;
import mx.lanvotec.model.Movie;
import mx.lanvotec.util.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Movies loaded from the "peliculas" request, each category as a ListTitle above its movies; the
 * adapter is also published as VodActivity.currentAdapter.
 */
public final class MoviesFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_series, container, false);
        final ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
        RecyclerView rv = rootView.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));

        final List<Object> items = new ArrayList<>();
        final MovieAdapter adapter = new MovieAdapter(getActivity(), items);
        VodActivity.currentAdapter = adapter;
        rv.setAdapter(adapter);

        new HttpClient.RequestTask("peliculas", new HttpClient.RequestTask.Callback() {
            @Override
            public void onResponse(int code, String res) {
                // [[category, [[id, title, year, genre, rating, poster, backdrop], ...]], ...]
                try {
                    JSONArray categories = new JSONArray(res);
                    for (int i = 0; i < categories.length(); i++) {
                        JSONArray category = categories.getJSONArray(i);
                        items.add(new ListTitle(category.getString(0)));
                        JSONArray movies = category.getJSONArray(1);
                        for (int j = 0; j < movies.length(); j++) {
                            JSONArray m = movies.getJSONArray(j);
                            items.add(new Movie(m.getString(0), m.getString(1), m.getString(2), m.getString(3),
                                    m.getString(4), m.getString(5), m.getString(6)));
                        }
                    }
                } catch (JSONException ignored) {
                }
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }
        }).execute();

        return rootView;
    }
}
