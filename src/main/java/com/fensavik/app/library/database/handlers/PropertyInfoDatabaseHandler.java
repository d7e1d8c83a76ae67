/*
 * Stores the single current property in a table of lusa and reads it back as a PropertyInRoute.
 * addProperty deletes every row before it inserts, so the table holds at most the last property
 * stored this way, and getProperty reads the first row. All columns are TEXT and are read back
 * with getString.
 */
package com.fensavik.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.fensavik.app.library.database.models.PropertyInRoute;

/**
 * Helper for the "propertyinfo" table in "lusa": the one property the crew is driving to or
 * working at now.
 */
public class PropertyInfoDatabaseHandler extends SQLiteOpenHelper {

    Context context;

    /**
     * Static, so the latest instance's connection serves them all.
     */
    private static SQLiteDatabase db;

    private static final int DATABASE_VERSION = 4;
    private static final String TABLE_NAME = "propertyinfo";
    private static final String DATABASE_NAME = "lusa";

    /**
     * Column names used by the create statement, addProperty and getProperty alike, so a rename
     * changes all three together.
     */
    private static String KEY_PROPERTY_NAME = "propertyName";
    private static String KEY_BUDGET_HRS = "budgetHrs";
    private static String KEY_SERVICE_NAME = "serviceName";
    private static String KEY_SERVICE_ID = "serviceId";
    private static String KEY_PROPERTY_ID = "propertyId";
    private static String KEY_ROUTE_ID = "routeId";
    private static String KEY_DAY = "day";
    private static String KEY_SERVICE_CAT = "serviceCat";
    private static String KEY_ACTUAL_HRS = "actualHrs";

    public PropertyInfoDatabaseHandler(Context co) {
        super(co, DATABASE_NAME, null, DATABASE_VERSION);
        context = co;
        db = this.getWritableDatabase();
        // Creates the table if it is missing; a SQLiteException there is swallowed.
        setupPropertyInfoTable();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void setupPropertyInfoTable() {
        try {
            String createTableString = "CREATE TABLE if not exists " + TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_PROPERTY_NAME + " TEXT, " + KEY_BUDGET_HRS + " TEXT, "
                    + KEY_SERVICE_NAME + " TEXT, " + KEY_SERVICE_ID + " TEXT, "
                    + KEY_PROPERTY_ID + " TEXT, " + KEY_ROUTE_ID + " TEXT, "
                    + KEY_DAY + " TEXT, " + KEY_SERVICE_CAT + " TEXT, " + KEY_ACTUAL_HRS + " TEXT )";
            db.execSQL(createTableString);
        } catch (SQLiteException se) {

        }
    }

    /**
     * Replaces the stored property with this one.
     */
    public void addProperty(PropertyInRoute property) {
        ContentValues values = new ContentValues();
        values.put(KEY_PROPERTY_NAME, property.propertyName);
        values.put(KEY_BUDGET_HRS, property.budgetHrs);
        values.put(KEY_SERVICE_NAME, property.serviceName);
        values.put(KEY_SERVICE_ID, property.serviceId);
        values.put(KEY_PROPERTY_ID, property.propertyId);
        values.put(KEY_ROUTE_ID, property.routeId);
        values.put(KEY_DAY, property.day);
        values.put(KEY_SERVICE_CAT, property.serviceCat);
        values.put(KEY_ACTUAL_HRS, property.actualHrs);
        // Deleting before the insert keeps the table to one row, so getProperty's first row is
        // this property.
        db.delete(TABLE_NAME, null, null);
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * The stored property, or null when none is stored.
     */
    public PropertyInRoute getProperty() {
        // No ordering: with at most one row, the first row is the stored property.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        PropertyInRoute property = null;
        if (cursor.moveToFirst()) {
            // Eight columns go to the constructor in this order; actualHrs is not among them and
            // is set afterwards.
            property = new PropertyInRoute(
                    cursor.getString(cursor.getColumnIndex(KEY_PROPERTY_NAME)),
                    cursor.getString(cursor.getColumnIndex(KEY_BUDGET_HRS)),
                    cursor.getString(cursor.getColumnIndex(KEY_SERVICE_NAME)),
                    cursor.getString(cursor.getColumnIndex(KEY_SERVICE_ID)),
                    cursor.getString(cursor.getColumnIndex(KEY_PROPERTY_ID)),
                    cursor.getString(cursor.getColumnIndex(KEY_ROUTE_ID)),
                    cursor.getString(cursor.getColumnIndex(KEY_DAY)),
                    cursor.getString(cursor.getColumnIndex(KEY_SERVICE_CAT)));
            // Stored like the other columns but set as a field, so a PropertyInRoute built
            // elsewhere may leave it unset.
            property.actualHrs = cursor.getString(cursor.getColumnIndex(KEY_ACTUAL_HRS));
        }
        cursor.close();
        return property;
    }
}
