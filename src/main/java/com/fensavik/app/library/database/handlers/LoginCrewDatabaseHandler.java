/*
 * Keeps one row per crew member, with staff id, name and start epoch second, in a table of the
 * shared lusa database. The constructor opens the database and creates the table if it is missing,
 * so every method works on a constructed instance. setupLoginCrewList replaces all rows from a
 * server array, injectStartTimes moves every start, and crewListFromTable reads the rows back
 * sorted by name, which the time-card code in CallExternalDataUrls uses.
 */
package com.fensavik.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Helper for the "logincrew" table in "lusa": the staff working in this crew today, each with the
 * epoch second their current time segment started.
 */
public class LoginCrewDatabaseHandler extends SQLiteOpenHelper {

    Context context;

    /**
     * Static, so each new instance replaces the connection that all instances use.
     */
    private static SQLiteDatabase db;

    /**
     * Same database name and version as the other lusa helpers. onCreate and onUpgrade do nothing,
     * so the tables are created in the constructors.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String TABLE_NAME = "logincrew";
    private static final String DATABASE_NAME = "lusa";

    /**
     * Public so code building time cards can read member rows by these column names.
     */
    public static final String KEY_STAFF_ID = "staffid";
    public static final String KEY_NAME = "name";
    public static final String KEY_START_TIME = "starttime";

    public LoginCrewDatabaseHandler(Context co) {
        super(co, DATABASE_NAME, null, DATABASE_VERSION);
        context = co;
        db = this.getWritableDatabase();
        // Runs on every construction, and the create statement only acts when the table is
        // missing.
        setupLoginCrewTable();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void setupLoginCrewTable() {
        try {
            db.execSQL("CREATE TABLE if not exists " + TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_STAFF_ID + " TEXT, " + KEY_NAME + " TEXT, " + KEY_START_TIME + " INTEGER )");
        } catch (SQLiteException se) {

        }
    }

    /**
     * Replaces the crew with the server's members ("id", "name"), each starting now.
     */
    public void setupLoginCrewList(JSONArray members) {
        // All rows are deleted before parsing. An entry without id or name throws, which stops the
        // loop, so only the members before it are stored.
        db.delete(TABLE_NAME, null, null);
        // Epoch seconds, shared by every member inserted in this call.
        long now = System.currentTimeMillis() / 1000;
        try {
            for (int i = 0; i < members.length(); i++) {
                JSONObject member = members.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put(KEY_STAFF_ID, member.getString("id"));
                values.put(KEY_NAME, member.getString("name"));
                values.put(KEY_START_TIME, now);
                db.insert(TABLE_NAME, null, values);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The where clause is null, so every member gets the same start second.
     */
    public void injectStartTimes(long startTime) {
        ContentValues values = new ContentValues();
        values.put(KEY_START_TIME, startTime);
        db.update(TABLE_NAME, values, null, null);
    }

    public ArrayList<ContentValues> crewListFromTable() {
        // Rows come back with all columns, _id included, ordered by name.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " order by " + KEY_NAME, null);
        ArrayList<ContentValues> list = new ArrayList<ContentValues>();
        while (cursor.moveToNext()) {
            ContentValues member = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, member);
            list.add(member);
        }
        cursor.close();
        return list;
    }
}
