/*
 * Keeps crews in table crews of the shared "lusa" file and lists them sorted by crew name. Each
 * crew has a crew id, crew name and leader name. Rows come either one CrewData at a time or from a
 * JSON array through setupCrewList. Neither path clears earlier rows; only resetCrewTable does.
 * Unlike the other handlers in the package, the connection here is an instance field, so each
 * handler keeps its own.
 */
package com.fensavik.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fensavik.app.library.database.models.CrewData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrewDatabaseHandler extends SQLiteOpenHelper {
    /**
     * Set once by the constructor and used by the instance addCrew, crewListFromTable and the
     * table drop and create.
     */
    SQLiteDatabase db;
    private final String LOG_TAG = "CrewDatabaseHandler";
    private static final int DATABASE_VERSION = 4;
    private static final String TABLE_NAME = "crews";
    private static String KEY_CREW_ID = "crewid";
    private static String KEY_CREW_NAME = "name";
    private static String KEY_LEADER_NAME = "leader";
    private static final String DATABASE_NAME = "lusa";
    private static final String KEY_ID = "_id";
    Context context;
    public CrewDatabaseHandler(Context co) {
        super(co, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = co;
        this.db = this.getWritableDatabase();
        setupCrewTable();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Maps JSON keys "id", "name" and "leadername" onto columns crewid, name and leader. A missing
     * key throws before insert, so that crew is skipped. Being static, it writes only through the
     * db passed in.
     */
    private static void addCrew(JSONObject temp, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        try {
            values.put(KEY_CREW_ID, temp.getString("id"));
            values.put(KEY_CREW_NAME, temp.getString("name"));
            values.put(KEY_LEADER_NAME, temp.getString("leadername"));
            db.insert("crews", null, values);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
    /**
     * Inserts through this handler's own connection. The table has no unique column other than
     * _id, so adding the same crew twice stores two rows.
     */
    public void addCrew(CrewData crewData){
        ContentValues values = new ContentValues();
        values.put(KEY_CREW_ID, crewData.getId());
        values.put(KEY_CREW_NAME, crewData.getName());
        values.put(KEY_LEADER_NAME, crewData.getLeaderName());
        db.insert("crews", null, values);
    }


    public ArrayList<CrewData> crewListFromTable() {
        // Sorts by the crew name column as text. getColumnIndex then finds columns by name, so the
        // leading _id column does not shift the reads.
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " order by " + KEY_CREW_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<CrewData> list = new ArrayList<CrewData>();
        int idIndex = cursor.getColumnIndex(KEY_CREW_ID);
        int nameIndex = cursor.getColumnIndex(KEY_CREW_NAME);
        int leaderIndex = cursor.getColumnIndex(KEY_LEADER_NAME);
        while (cursor.moveToNext()) {
            CrewData crewdata = new CrewData(cursor.getString(idIndex), cursor.getString(nameIndex), cursor.getString(leaderIndex));
            list.add(crewdata);
        }
        cursor.close();
        return list;
    }

    public void setupCrewList(JSONArray crewList) {
        // The table normally exists already from the constructor; this repeat create keeps the
        // load working after a failed resetCrewTable.
        setupCrewTable();
        // A second helper's connection, so closing it below leaves this handler's own one open.
        SQLiteDatabase db = new CrewDatabaseHandler(context).getWritableDatabase();

        try {
            for (int i = 0; i < crewList.length(); i++) {
                addCrew(crewList.getJSONObject(i), db);
            }
        } catch (Exception e) {
            db.close();
        } finally {
            db.close();
        }
        Log.v(LOG_TAG, "Setup Staff initialize");
    }

    public void resetCrewTable() {
        try {
            // If the drop throws, as on a missing table, the recreate on the next line is skipped
            // along with it.
            db.execSQL("DROP TABLE " + TABLE_NAME);
            // Recreating right after the drop leaves an empty table that addCrew and
            // crewListFromTable can use on this same connection.
            setupCrewTable();
        } catch (SQLiteException se) {

        }
    }

    private void setupCrewTable() {
        try {
            String createTableString = "CREATE TABLE if not exists " + TABLE_NAME +
                    "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    KEY_CREW_ID + " TEXT, " +
                    KEY_CREW_NAME + " TEXT, " +
                    KEY_LEADER_NAME + " TEXT" + ")";
            db.execSQL(createTableString);
        } catch (SQLiteException se) {

        }
    }
}
