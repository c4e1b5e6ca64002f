/*
 * Shows the saved M3U lists in a RecyclerView and adds new ones. onCreate reads every row of the
 * listas table into the lists field, which is the same ArrayList the ListAdapter displays, so
 * later additions only need notifyDataSetChanged. When started with a "url" extra, as
 * showNewListDialog does, it takes one of two paths. It either downloads and parses the playlist
 * and stores it as a new non-primary row, or, if the URL matches the built-in list's URL in
 * preference "u", marks that list ready and returns to MainActivity. A ready built-in list is then
 * shown at the top with id "0".
 */
package mx.lanvotec;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mx.lanvotec.adapter.ListAdapter;
import mx.lanvotec.database.DatabaseHelper;
import mx.lanvotec.model.ListM3U;
import mx.lanvotec.util.AppConstants;
import mx.lanvotec.util.HttpClient;
import mx.lanvotec.util.M3uParser;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ListsActivity extends AppCompatActivity {

    /**
     * Holds the same ArrayList instance the adapter was given in onCreate; the download callback
     * appends to it, so a new row appears after notifyDataSetChanged.
     */
    private ArrayList<ListM3U> lists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lists);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Apply the pixel font to the toolbar title through its private field
        Typeface font = Typeface.createFromAsset(getAssets(),"fonts/dash_pixel-7.ttf");
        // Any failure, such as the field not being found, is ignored and the title keeps its
        // default typeface.
        try {
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);

            TextView titleTextView = (TextView) f.get(toolbar);
            titleTextView.setTypeface(font);

        } catch (Exception e) {}

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Aaargh.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        RecyclerView recList = (RecyclerView) findViewById(R.id.rv);
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recList.setLayoutManager(llm);

        DatabaseHelper db = DatabaseHelper.getInstance(this);
        ArrayList<ListM3U> lists = new ArrayList<>();


        // lista_primaria is read as text; only the string "1" makes a list primary, and any other
        // value gives false.
        Cursor cursorListas = db.database.rawQuery("SELECT lista_id, lista_nombre, lista_url, lista_primaria FROM listas ", null);
        if (cursorListas.moveToFirst()) {
            do {
                ListM3U lista = new ListM3U(
                        cursorListas.getString(0),
                        cursorListas.getString(1),
                        cursorListas.getString(2),
                        cursorListas.getString(3).equals("1")
                );
                lists.add(lista);
            } while (cursorListas.moveToNext());
        }
        cursorListas.close();

        this.lists = lists;


        final ListAdapter listAdapter = new ListAdapter(lists, this);
        recList.setAdapter(listAdapter);

        // A "url" extra means this instance was opened to add a list; without it the screen only
        // shows the stored lists.
        if(getIntent().hasExtra("url")) {

            String url = getIntent().getStringExtra("url").trim();

            if (!url.startsWith("http")) {
                url ="http://"+url;
            }

            final String listUrl = url;
            String listTitle = getIntent().getStringExtra("title");

            // The "title" extra is read together with "url"; showNewListDialog always sets both,
            // and an empty title falls back to the normalized URL.
            if (listTitle.isEmpty()) {
                listTitle = url;
            }

            final String listName = listTitle;

            String preferenceListUrl = AppConstants.preferences.getString("u"," / ");
            if (!preferenceListUrl.startsWith("http")) {
                preferenceListUrl = "http://"+preferenceListUrl;
            }

            // Both URLs are lowercased before the prefix test. A match skips the download
            // entirely.
            if (!listUrl.toLowerCase().startsWith(preferenceListUrl.toLowerCase())) {

                HttpClient.RequestTask request = new HttpClient.RequestTask(url, new HttpClient.RequestTask.Callback() {
                    @Override
                    public void onResponse(int httpCode, String response) {
                        // Only an HTTP 200 response is parsed; any other code produces an error
                        // toast naming the list and the code.
                        if (httpCode == 200) {
                            M3uParser parser = new M3uParser(response);

                            // The parsed streams are used only for the count in the success toast;
                            // they are not stored here.
                            List streams = parser.parse();

                            DatabaseHelper database = DatabaseHelper.getInstance(ListsActivity.this);

                            // When getListIdByUrl already finds this URL, nothing is inserted and
                            // the "ya existe" toast shows, so adding the same URL twice does not
                            // create a second row.
                            if (database.getListIdByUrl(listUrl) == null) {

                                ContentValues contentValues = new ContentValues();
                                contentValues.put("lista_nombre", listName);
                                contentValues.put("lista_url", listUrl);
                                contentValues.put("lista_primaria", 0);

                                // The row id returned by insert becomes the ListM3U id, and the
                                // list is stored with lista_primaria 0, so it is never made the
                                // default here.
                                String id = String.valueOf(database.database.insert("listas", null, contentValues));
                                if (id == null) {
                                    Toast.makeText(ListsActivity.this, "La lista " + listName + " ya existe", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(ListsActivity.this, "La lista " + listName + " se guardo (" + streams.size() + " streams)", Toast.LENGTH_LONG).show();
                                    // Appending to the shared lists field puts the new list at the
                                    // end of what the adapter shows.
                                    ListsActivity.this.lists.add(new ListM3U(id, listName, listUrl, false));
                                }
                            } else {
                                Toast.makeText(ListsActivity.this, "La lista " + listName + " ya existe", Toast.LENGTH_LONG).show();
                            }
                            listAdapter.notifyDataSetChanged();

                        } else {
                            Toast.makeText(ListsActivity.this, "La lista " + listName + " no se pudo cargar (Error HTTP: " + httpCode + ")", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                request.execute();
            } else {
                // The URL is the built-in list: mark it ready and go back to the main screen
                AppConstants.preferences.edit().putBoolean("ready", true).apply();

                Intent intent = new Intent(ListsActivity.this, MainActivity.class);
                // CLEAR_TOP returns to an existing MainActivity instead of stacking a new one, and
                // finish plus return skip the rest of onCreate, so this instance sets up no list
                // UI.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return;
            }
        }

        // The built-in list counts as the default only when no stored list is primary; with one
        // stored primary list it is added with isDefault false.
        boolean hasPrimary = false;

        for (ListM3U list : lists) {
            if (list.isDefault) {
                hasPrimary = true;
                break;
            }
        }

        if (AppConstants.preferences.getBoolean("ready", false)) {
            // Inserting at index 0 keeps the built-in list first; its URL is the current value of
            // preference "u".
            lists.add(0, new ListM3U("0", "TV Ultimate",AppConstants.preferences.getString("u", " / "), !hasPrimary) );
        }

        listAdapter.notifyDataSetChanged();

        recList.setFocusable(true);
        recList.requestFocus();

        // The reminder shows when stored lists exist, none is primary (empty primary URL) and the
        // built-in list is not ready, so there is no default to open.
        if (db.countLists()>0 && db.getPrimaryListUrl().equals("") && !AppConstants.preferences.getBoolean("ready", false)) {
            Toast.makeText(ListsActivity.this, "Necesitas elegir una lista por defecto", Toast.LENGTH_LONG).show();
        }

        // Callers can also force the same reminder with the "noPredeterminada" extra.
        if (getIntent().getBooleanExtra("noPredeterminada", false)) {
            Toast.makeText(ListsActivity.this, "Necesitas elegir una lista por defecto", Toast.LENGTH_LONG).show();
        }


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showNewListDialog(ListsActivity.this, "");
            }
        });

    }


    /**
     * Builds the add-list dialog from any Context; a non-empty url prefills the URL field.
     * Submitting starts a new ListsActivity carrying "url" and "title", and that activity fetches
     * and saves the list.
     */
    public static void showNewListDialog(final Context context, final String url) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        final View dialogView = inflater.inflate(R.layout.list_new, null);

        if (!url.isEmpty()) {
            ((EditText)dialogView.findViewById(R.id.editText1)).setText(url);
        }

        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.AppDialog)
                .setPositiveButton(context.getString(R.string.new_list_dialog_button), null)
                .setView(dialogView)
                .setTitle(context.getString(R.string.new_list_dialog_title))
                .create();

        // The button listener is set on show so the dialog stays open when the URL is empty
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String listUrl = ((EditText) dialogView.findViewById(R.id.editText1)).getText().toString().trim();
                        String listTitle = ((EditText) dialogView.findViewById(R.id.editText2)).getText().toString().trim();

                        // An empty URL only reveals the textView1 message and leaves the dialog
                        // open.
                        if (listUrl.equals("")) {
                            dialogView.findViewById(R.id.textView1).setVisibility(View.VISIBLE);
                        } else {
                            Intent intent = new Intent(context, ListsActivity.class);
                            intent.putExtra("url", listUrl);
                            intent.putExtra("title", listTitle);
                            // The started ListsActivity is kept out of the recents list.
                            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            context.startActivity(intent);
                        }
                    }
                });
            }

        });

        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the default font to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
