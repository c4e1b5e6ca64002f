/*
 * Feeds a list view with program-guide rows, putting each EpgEntry's time and program text into
 * one inflated epg_item row. It reads straight from the list given at construction.
 */
package mx.lanvotec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import mx.lanvotec.R;
import mx.lanvotec.model.EpgEntry;

public final class EpgAdapter extends BaseAdapter {
    private List<EpgEntry> items;
    private LayoutInflater inflater;

    public EpgAdapter(Context context, List<EpgEntry> items) {
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position itself, not the entry, so callers that need the EpgEntry must index
        // the list.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated once and then recycled. Views are looked up again on every bind,
            // and a null entry leaves a recycled row's earlier text in place.
            convertView = inflater.inflate(R.layout.epg_item, null);
        }

        EpgEntry item = items.get(position);

        if (item != null) {
            TextView hora = convertView.findViewById(R.id.hora);
            TextView programa = convertView.findViewById(R.id.programa);
            hora.setText(item.time);
            programa.setText(item.program);
        }

        return convertView;
    }
}
