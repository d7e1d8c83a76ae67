package com.fensavik.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fensavik.app.library.database.CallExternalDataUrls;

/**
 * Helper for the "timecardqueue" table in "lusa": time cards waiting to reach the server. A card
 * leaves the queue only once the server has taken it.
 */
public class TimeCardQueueHandler extends SQLiteOpenHelper {

    private final String LOG_TAG = "TimeCardQueueHandler";
    Context context;

    private static SQLiteDatabase db;

    private static final int DATABASE_VERSION = 4;
    private static final String TABLE_NAME = "timecardqueue";
    private static final String DATABASE_NAME = "lusa";
    private static final String KEY_ID = "_id";

    public TimeCardQueueHandler(Context co) {
        super(co, DATABASE_NAME, null, DATABASE_VERSION);
        context = co.getApplicationContext();
        db = this.getWritableDatabase();
        setupTable();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void setupTable() {
        try {
            db.execSQL("CREATE TABLE if not exists " + TABLE_NAME + " ("
                    + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "staffid TEXT, crewid TEXT, propertyid TEXT, serviceid TEXT, type TEXT, "
                    + "starttime INTEGER, endtime INTEGER )");
        } catch (SQLiteException se) {

        }
    }

    /**
     * Queues a card with the keys staffid, crewid, propertyid, serviceid, type, starttime and
     * endtime.
     */
    public void addTimeCard(ContentValues card) {
        db.insert(TABLE_NAME, null, card);
    }

    /**
     * Sends every queued card off the UI thread. Runs are taken one at a time, so a card is never
     * sent twice by two runs at once.
     */
    public void processDataSendingQueue() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (TimeCardQueueHandler.class) {
                    SQLiteDatabase queue = getWritableDatabase();
                    Cursor cursor = queue.rawQuery("SELECT * FROM " + TABLE_NAME + " order by " + KEY_ID, null);
                    while (cursor.moveToNext()) {
                        ContentValues card = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(cursor, card);
                        String id = card.getAsString(KEY_ID);
                        card.remove(KEY_ID);
                        if (CallExternalDataUrls.sendTimeCard(context, card)) {
                            queue.delete(TABLE_NAME, KEY_ID + " = ?", new String[]{id});
                        } else {
                            Log.v(LOG_TAG, "time card " + id + " stays queued");
                        }
                    }
                    cursor.close();
                }
            }
        }).start();
    }
}
