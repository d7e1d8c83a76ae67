package com.fensavik.app.library.database.handlers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper for the "heldtime" table in "lusa": time held for staff taken off the crew during the
 * current work time.
 */
public class HeldTimeAfterCrewRemoval extends SQLiteOpenHelper {

    Context context;

    private static SQLiteDatabase db;

    private static final int DATABASE_VERSION = 4;
    private static final String TABLE_NAME = "heldtime";
    private static final String DATABASE_NAME = "lusa";

    public HeldTimeAfterCrewRemoval(Context co) {
        super(co, DATABASE_NAME, null, DATABASE_VERSION);
        context = co;
        db = this.getWritableDatabase();
        try {
            db.execSQL("CREATE TABLE if not exists " + TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, staffid TEXT, name TEXT, seconds INTEGER )");
        } catch (SQLiteException se) {

        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Empties the held time, so a new work time starts with none.
     */
    public void clearTableForNewWorkTimeNonInit() {
        db.delete(TABLE_NAME, null, null);
    }
}
