/*
 * Shows series as grid cards with a title, an optional subtitle and a poster loaded by Picasso,
 * and opens SerieActivity when one is tapped. The series list is used directly, so a caller that
 * adds to it and then calls notifyDataSetChanged sees the new rows. filter rebuilds that same list
 * from the allSeries copy.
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

import mx.lanvotec.R;
import mx.lanvotec.SerieActivity;
import mx.lanvotec.model.Serie;

public final class SerieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<Serie> series;
    public List<Serie> allSeries = new ArrayList<>();

    private Context context;

    public SerieAdapter(Context context, List<Serie> series) {
        this.context = context;
        this.series = series;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.serie, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        final Serie serie = series.get(i);
        Holder holder = (Holder) vh;
        holder.serie = serie;
        holder.title.setText(serie.title);
        holder.title.setSelected(true);
        // The subtitle view may be absent from the card layout, so it is filled only when found.
        if (holder.subtitle != null) {
            holder.subtitle.setText(serie.subtitle);
        }
        Picasso.with(context).load(serie.imageUrl).into(holder.poster, null);
    }

    @Override
    public int getItemCount() {
        return series.size();
    }

    public final void filter(String query) {
        // As in the movie list, the full copy is taken once, when allSeries is first found empty.
        // For example, with 20 series, filter("") restores all 20, and filter("star") keeps those
        // whose lowercased title contains "star".
        if (allSeries.size() == 0) allSeries.addAll(series);
        series.clear();
        query = query.toLowerCase();
        for (Serie item : allSeries) {
            if (item.title.toLowerCase().contains(query)) {
                series.add(item);
            }
        }
        notifyDataSetChanged();
    }

    final class Holder extends RecyclerView.ViewHolder {
        public Serie serie;
        public TextView title;
        public TextView subtitle;
        public ImageView poster;

        public Holder(View v) {
            super(v);
            title = v.findViewById(R.id.textView1);
            subtitle = v.findViewById(R.id.textView2);
            poster = v.findViewById(R.id.imageView1);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the series last bound to this holder.
                    SerieActivity.start(v.getContext(), serie);
                }
            });
        }
    }
}
