package com.fensavik.app.library.database.handlers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper on the "lusa" database for the work order screens. Work orders themselves live on the
 * server, so it keeps no table.
 */
public class WorkorderHandler extends SQLiteOpenHelper {

    Context context;

    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "lusa";

    public WorkorderHandler(Context co) {
        super(co, DATABASE_NAME, null, DATABASE_VERSION);
        context = co;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
