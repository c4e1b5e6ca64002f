/*
 * Single shared SQLite helper for the db.db file, which holds channel lists, per-list favorites
 * and a streams table. getInstance creates it lazily, opens a writable database into the public
 * database field and makes sure the streams table exists. Every query method uses that field, so
 * getInstance must run before any of them. Each list carries a lista_primaria flag that
 * setPrimaryList writes and getPrimaryListUrl reads.
 */
package mx.lanvotec.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * SQLite database: listas de canales y los favoritos de cada lista.
 */

public final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Created lazily by getInstance and returned by every later call.
     */
    public static DatabaseHelper instance;
    public SQLiteDatabase database;

    /**
     * lista_primaria holds 1 for the primary list and 0 for the others.
     */
    String createListasTable = "CREATE TABLE `listas` ( `lista_id` INTEGER PRIMARY KEY AUTOINCREMENT, `lista_nombre` TEXT NOT NULL, `lista_url` TEXT NOT NULL, `lista_primaria` INTEGER NOT NULL )";
    /**
     * There is no uniqueness on stream_id and lista_id, so callers check for an existing row
     * before inserting. stream_id is text because it may hold either a stream id or a stream name.
     */
    String createFavoritesTable = "CREATE TABLE `favoritos` ( `favorito_id` INTEGER PRIMARY KEY AUTOINCREMENT, `stream_id` TEXT NOT NULL, `lista_id` INTEGER NOT NULL )";
    /**
     * IF NOT EXISTS lets getInstance run this statement again on a new helper without failing when
     * onCreate has already created the table.
     */
    String createStreamsTable = "CREATE TABLE IF NOT EXISTS `streams` ( `stream_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
            "`stream_nombre` INTEGER NOT NULL, " +
            "`stream_nombre_2` INTEGER NOT NULL, " +
            "`stream_nombre_3` INTEGER NOT NULL, " +
            "`stream_programa` INTEGER NOT NULL, " +
            "`stream_sinopsis` INTEGER NOT NULL )";

    private DatabaseHelper(Context context, String name){
        // Schema version 1 with the default cursor factory.
        super(context, name, null, 1 );
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {

        database.execSQL(createListasTable);
        database.execSQL(createFavoritesTable);
        database.execSQL(createStreamsTable);

    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    /**
     * The name 3 and synopsis columns get empty strings because every column in the table is NOT
     * NULL.
     */
    public final boolean insertStream(String name1, String name2, String desc ) {

        ContentValues streamValues = new ContentValues();
        streamValues.put("stream_nombre", name1);
        streamValues.put("stream_nombre_2", name2);
        streamValues.put("stream_nombre_3", "");
        streamValues.put("stream_programa", desc );
        streamValues.put("stream_sinopsis", "");

        database.insert("streams", null, streamValues);

        return true;
    }

    /**
     * Returns the stored keys of a list's favorites in query order, or an empty list when there
     * are none.
     */
    public final ArrayList<String> getFavoriteStreamIds(String listaId) {

        ArrayList<String> favoriteStreamIds = new ArrayList<>();
        //  Obtener ids de los favoritos
        String selectQuery = "SELECT stream_id FROM favoritos WHERE lista_id=? ";

        Cursor cursor = database.rawQuery(selectQuery, new String[]{listaId});
        if (cursor.moveToFirst()) {
            do {
                String stream_id = cursor.getString(0);
                favoriteStreamIds.add(stream_id);
            }
            while (cursor.moveToNext());
        }
        cursor.close();

        return favoriteStreamIds;
    }

    /**
     * COUNT(*) yields a single row; the 0 fallback covers an empty cursor.
     */
    public final int countLists(){

        String selectQuery = "SELECT COUNT(*) FROM listas ";

        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            int count = cursor.getInt(0);   // index of column starts at 0
            cursor.close();
            return count;
        }
        cursor.close();
        return 0;
    }

    /**
     * Returns the id of the first list with exactly this URL, as text, or null when none matches.
     */
    public final String getListIdByUrl(String url) {

        String selectQuery = "SELECT lista_id FROM listas WHERE lista_url=? ";
        Cursor cursor = database.rawQuery(selectQuery, new String[] {url});
        if (cursor.moveToFirst()) {
            String id = cursor.getString(0);   // index of column starts at 0
            cursor.close();
            return id;
        }
        cursor.close();
        return null;
    }

    /**
     * The two updates run in this order: first clear the flag on all lists, then set it on the
     * selected one, so at most one list is primary. An unknown id leaves no list primary.
     */
    public final void setPrimaryList(String selectedId) {   // Cambiar marca de lista primaria

        ContentValues newValues = new ContentValues();
        newValues.put("lista_primaria", "0");
        database.update("listas", newValues, null, null);

        newValues.clear();
        newValues.put("lista_primaria", "1");
        database.update("listas", newValues, "lista_id=?", new String[]{selectedId});
    }

    /**
     * Returns the URL of the first list flagged 1, or an empty string when none is flagged.
     */
    public final String getPrimaryListUrl() {   // Obtener url de la lista primaria

        String selectQuery = "SELECT lista_url FROM listas WHERE lista_primaria=? ";

        Cursor cursor = database.rawQuery(selectQuery, new String[] {"1"});
        if (cursor.moveToFirst()) {
            String url = cursor.getString(0);
            cursor.close();
            return url;
        }
        else cursor.close();

        return "";
    }



    /**
     * The first call creates the helper, opens the writable database (which runs onCreate on a new
     * file) and runs the streams DDL again. Later calls return the same instance and ignore their
     * context.
     */
    public static DatabaseHelper getInstance(Context context) {

        if (instance == null) {
            instance = new DatabaseHelper(context, "db.db");
            instance.database = instance.getWritableDatabase();
            instance.database.execSQL(instance.createStreamsTable);
        }

        return instance;
    }


}
