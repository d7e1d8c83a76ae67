/*
 * Owns a service item table in lusa with id, name, orderof and in_maint_category columns. The
 * constructor creates the table if it is missing, and resetServiceItemTable deletes every row
 * while keeping the table.
 */
package com.fensavik.app.library.database.handlers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper for the "serviceitemcache" table in "lusa", emptied on logout and refresh.
 */
public class ServiceItemCacheHandler extends SQLiteOpenHelper {

    Context context;

    /**
     * Static, so each new instance replaces the connection for every instance.
     */
    private static SQLiteDatabase db;

    private static final int DATABASE_VERSION = 4;
    private static final String TABLE_NAME = "serviceitemcache";
    private static final String DATABASE_NAME = "lusa";

    public ServiceItemCacheHandler(Context co) {
        super(co, DATABASE_NAME, null, DATABASE_VERSION);
        context = co;
        db = this.getWritableDatabase();
        try {
            // Creates the table on every construction if it is missing; a SQLiteException is
            // swallowed.
            db.execSQL("CREATE TABLE if not exists " + TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT, orderof INTEGER, in_maint_category TEXT )");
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
     * Deletes every row; the table itself stays for later inserts.
     */
    public void resetServiceItemTable() {
        db.delete(TABLE_NAME, null, null);
    }
}
