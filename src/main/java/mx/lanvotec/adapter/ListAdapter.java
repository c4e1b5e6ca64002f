/*
 * Lists saved playlists in a RecyclerView and lets the user pick one, make it the default or
 * delete it. onBindViewHolder stores each row's ListM3U in its holder, and every listener reads
 * that holder field, so actions apply to the item last bound to the row. Making a list the default
 * writes it through DatabaseHelper and then updates the isDefault flags of all items in memory, so
 * the radio buttons redraw to match.
 */
package mx.lanvotec.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import mx.lanvotec.MainActivity;
import mx.lanvotec.R;
import mx.lanvotec.database.DatabaseHelper;
import mx.lanvotec.model.ListM3U;
import mx.lanvotec.util.AppConstants;

public final class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List<ListM3U> lists;
    private Activity activity;

    public ListAdapter(List<ListM3U> items, Activity act) {
        this.lists = items;
        this.activity = act;
    }

    final class ListHolder extends RecyclerView.ViewHolder {
        public ListM3U item;
        public TextView title;
        public TextView subtitle;
        public RadioButton radio;

        public ListHolder(View v) {
            super(v);
            title = v.findViewById(R.id.textView1);
            subtitle = v.findViewById(R.id.textView2);

            radio = v.findViewById(R.id.radioButton);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list with id "0" goes back to the calling activity as a result carrying
                    // its URL and guardar=false. Any other list restarts MainActivity with its URL
                    // and clears the activities above it.
                    if (item.id.equals("0")) {
                        Intent resultado = activity.getIntent();
                        resultado.putExtra("guardar", false);
                        resultado.putExtra("lista", item.url);
                        // RESULT_FIRST_USER is 1, so the result code sent back is 100.
                        activity.setResult(activity.RESULT_FIRST_USER + 99, resultado);
                        activity.finish();
                    } else {
                        Intent i = new Intent(activity, MainActivity.class);
                        i.putExtra("list", item.url);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(i);
                        activity.finish();
                    }
                }
            });

            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog d = new AlertDialog.Builder(activity, R.style.AppDialog)
                            .setPositiveButton("Usar por defecto", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    DatabaseHelper.getInstance(activity).setPrimaryList(item.id);
                                    item.isDefault = true;
                                    // Marks exactly the items whose id matches, so with unique ids
                                    // one radio button stays checked; an item sharing the id would
                                    // be checked too.
                                    for (ListM3U list: lists) {
                                        list.isDefault = list.id.equals(item.id);
                                    }
                                    notifyDataSetChanged();
                                    // The listaPrincipal preference is only ever set to true here,
                                    // and only when the list with id "0" becomes the default.
                                    if (item.id.equals("0"))
                                        AppConstants.preferences.edit().putBoolean("listaPrincipal", true).apply();
                                    Toast.makeText(activity, "Ahora : " + item.name + " es la lista predeterminada." , Toast.LENGTH_LONG).show();
                                }
                            })

                            .setNegativeButton("Eliminar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Removes the row from the listas table by id, then drops the
                                    // same object from the in-memory list so the view matches.
                                    DatabaseHelper.getInstance(activity).database.delete("listas", "lista_id=?", new String[]{item.id});
                                    lists.remove(item);
                                    notifyDataSetChanged();
                                }
                            })

                            .setTitle("Que deseas hacer con esta lista?")
                            .create();
                    d.show();
                    // Delete is enabled or disabled only after show(), because the dialog's
                    // buttons exist only from then on. It is disabled when the list's URL equals
                    // the saved "u" preference, which falls back to " / " when unset.
                    d.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(!item.url.equals(AppConstants.preferences.getString("u", " / ")));
                    return true;
                }
            });

            // Repeats the default-list steps of the long-press dialog, so a tap on the radio
            // button makes this list the default without a dialog.
            radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatabaseHelper.getInstance(activity).setPrimaryList(item.id);
                    item.isDefault = true;
                    for (ListM3U list: lists) {
                        list.isDefault = list.id.equals(item.id);
                    }
                    notifyDataSetChanged();
                    if (item.id.equals("0"))
                        AppConstants.preferences.edit().putBoolean("listaPrincipal", true).apply();
                    Toast.makeText(activity, "Ahora : " + item.name + " es la lista predeterminada." , Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new ListHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        final ListM3U item = lists.get(i);
        ListHolder holder = (ListHolder) vh;
        // The click, long-click and radio listeners all act on this stored item; without it they
        // would use a stale or null one.
        holder.item = item;
        holder.title.setText(item.name);
        holder.subtitle.setText(item.url);
        holder.radio.setChecked(item.isDefault);
    }

    @Override
    public final int getItemCount() {
        return lists.size();
    }
}
