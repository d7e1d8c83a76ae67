/*
 * Keeps staff id and name rows in a lusa table whose name is fixed at construction: staffcache for
 * the public constructor, and another name for subclasses through the package-private one. The
 * constructor creates the table if it is missing. setupStaffList appends rows, so callers reset
 * first to replace the list, and staffListFromTable reads the rows back ordered by name.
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
 * Helper for the "staffcache" table in "lusa": the company's staff, filled at login.
 */
public class StaffCacheHandler extends SQLiteOpenHelper {

    Context context;

    /**
     * One connection per instance, not static as in the other lusa helpers.
     */
    SQLiteDatabase db;

    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "lusa";
    /**
     * Used by every statement, so one class can serve several tables of the same shape.
     */
    private final String tableName;

    public static final String KEY_STAFF_ID = "staffid";
    public static final String KEY_NAME = "name";

    public StaffCacheHandler(Context co) {
        this(co, "staffcache");
    }

    /**
     * Package-private, so only classes in this package choose another table name.
     */
    StaffCacheHandler(Context co, String tableName) {
        super(co, DATABASE_NAME, null, DATABASE_VERSION);
        context = co;
        this.tableName = tableName;
        db = this.getWritableDatabase();
        setupStaffTable();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void setupStaffTable() {
        try {
            db.execSQL("CREATE TABLE if not exists " + tableName + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_STAFF_ID + " TEXT, " + KEY_NAME + " TEXT )");
        } catch (SQLiteException se) {

        }
    }

    /**
     * Adds the server's staff ("id", "name"). A row missing a key is skipped.
     */
    public void setupStaffList(JSONArray staffList) {
        // Appends without clearing, so a second call without resetStaffTable adds every staff
        // member again.
        for (int i = 0; i < staffList.length(); i++) {
            // The try sits inside the loop, so a bad entry is skipped and the rest are still
            // added.
            try {
                JSONObject staff = staffList.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put(KEY_STAFF_ID, staff.getString("id"));
                values.put(KEY_NAME, staff.getString("name"));
                db.insert(tableName, null, values);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<ContentValues> staffListFromTable() {
        // Rows come back with all columns, _id included, sorted by name.
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " order by " + KEY_NAME, null);
        ArrayList<ContentValues> list = new ArrayList<ContentValues>();
        while (cursor.moveToNext()) {
            ContentValues staff = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, staff);
            list.add(staff);
        }
        cursor.close();
        return list;
    }

    /**
     * Deletes every row of this instance's table only.
     */
    public void resetStaffTable() {
        db.delete(tableName, null, null);
    }
}
