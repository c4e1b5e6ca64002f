/*
 * Shows a mixed list of Movie entries and ListTitle section headers in a RecyclerView, with a
 * filter on titles. getItemViewType picks the layout by the item's class, and onCreateViewHolder
 * and onBindViewHolder use the same numbers: 1 for movies and 2 for everything else. filter keeps
 * a full copy in allItems and rebuilds items from it, so the list handed in by the caller is
 * changed in place.
 */
package mx.lanvotec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import mx.lanvotec.MovieActivity;
import mx.lanvotec.R;
import mx.lanvotec.model.ListTitle;
import mx.lanvotec.model.Movie;

public final class MovieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<Object> items;
    public List<Object> allItems = new ArrayList<>();

    private Context context;

    public MovieAdapter(Context context, List<Object> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = items.get(position);
        if (obj instanceof Movie) {
            return 1;
        } else {
            // Any item that is not a Movie takes type 2 and is later cast to ListTitle, so the
            // list must hold only these two classes.
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie, parent, false);
            holder = new MovieHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_title, parent, false);
            holder = new TitleHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        if (vh.getItemViewType() == 1) {
            final Movie movie = (Movie) items.get(i);
            MovieHolder holder = (MovieHolder) vh;
            holder.movie = movie;
            holder.posterUrl = movie.poster;
            holder.thumbUrl = movie.thumb;
            holder.movieKey = movie.key;
            holder.title.setText(movie.title);
            holder.title.setSelected(true);
            holder.info.setText(movie.year + " " + movie.genre);
            // The rating view may be absent from the layout. A rating of "0" leaves the view's
            // current text unchanged, which on a recycled row is the previous movie's rating.
            if (holder.rating != null) {
                if (!movie.rating.equals("0"))
                    holder.rating.setText(movie.rating);
            }

            // An empty poster URL shows the bundled logo instead of asking Picasso to load it.
            if (movie.poster.isEmpty()) {
                holder.poster.setImageResource(R.drawable.logo);
            } else {

                Picasso.with(context).load(movie.poster).into(holder.poster, null);
            }
        } else {
            ListTitle title = (ListTitle) items.get(i);
            TitleHolder holder = (TitleHolder) vh;
            holder.title.setText(title.name);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final void filter(String query) {
        // The copy is taken on the first call that finds allItems empty, so items added to the
        // list later are not seen by filtering. If the list was empty at that point, the next call
        // tries again.
        if (allItems.size() == 0) allItems.addAll(items);
        items.clear();
        query = query.toLowerCase();
        for (Object item : allItems) {
            // Only movies are matched, so section titles disappear once filtering starts, even
            // with an empty query, which keeps every movie.
            if (item instanceof Movie) {
                Movie movie = (Movie) item;
                if (movie.title.toLowerCase().contains(query)) {
                    items.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    final class MovieHolder extends RecyclerView.ViewHolder {
        public Movie movie;
        public String posterUrl;
        public String thumbUrl;
        public String movieKey;
        public TextView title;
        public TextView info;
        public TextView rating;
        public ImageView poster;

        public MovieHolder(View v) {
            super(v);
            title = v.findViewById(R.id.textView1);
            info = v.findViewById(R.id.textView2);
            rating = v.findViewById(R.id.textView3);
            poster = v.findViewById(R.id.imageView1);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the movie last bound to this holder.
                    MovieActivity.start(context, movie);
                }
            });
        }
    }

    final class TitleHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public TitleHolder(View v) {
            super(v);
            title = v.findViewById(R.id.textView1);
        }
    }
}
