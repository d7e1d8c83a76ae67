/*
 * Caches route properties from JSON in two tables of the shared "lusa" file that have the same
 * columns. propertycache is read back sorted by property name, or one row at a time. routecache is
 * read back sorted by day, then by name. The constructor creates both tables, the setup methods
 * append one row per JSON object, and the reset methods drop a table. Before inserting into
 * routecache, addRouteCache prefixes each day with its weekday number and keeps only days starting
 * with a weekday prefix.
 */
package com.fensavik.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.fensavik.app.library.database.models.PropertyInRoute;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyCacheHandler extends SQLiteOpenHelper {
    private final String LOG_TAG = "PropertyCacheHandler";
    Context context;

    /**
     * Shared by all instances and reassigned by each constructor, so reads go through the
     * connection of the handler made last.
     */
    private static SQLiteDatabase db;

    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "lusa";

    private static final String TABLE_NAME = "propertycache";
    private static String KEY_PROPERTY_NAME = "propertyName";
    private static String KEY_BUDGET_HRS = "budgetHrs";
    private static String KEY_SERVICE_NAME = "serviceName";
    private static String KEY_SERVICE_ID = "serviceId";
    private static String KEY_PROPERTY_ID = "propertyId";
    private static String KEY_SERVICE_CAT = "in_maint_category";
    private static String KEY_ROUTE_ID = "routeId";
    private static String KEY_DAY = "day";

    /**
     * Both tables put this auto-numbered key in column 0, which getProperty relies on when it
     * reads by position.
     */
    private static final String KEY_ID = "_id";

    private static final String ROUTE_CACHE_TABLE = "routecache";

    public PropertyCacheHandler(Context co) {
        super(co, DATABASE_NAME, null, DATABASE_VERSION);
        context = co;
        db = this.getWritableDatabase();
        setupPropertyTable();
        // allRoutesFromTable reads routecache without creating it, so it depends on this create
        // having run.
        setupRouteCacheTable();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<PropertyInRoute> propertyListFromTable() {
        // Columns are found by name below, so unlike getProperty this read does not depend on
        // column positions.
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " order by " + KEY_PROPERTY_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<PropertyInRoute> list = new ArrayList<PropertyInRoute>();
        int nameIndex = cursor.getColumnIndex(KEY_PROPERTY_NAME);
        int budgetIndex = cursor.getColumnIndex(KEY_BUDGET_HRS);
        int serviceNameIndex = cursor.getColumnIndex(KEY_SERVICE_NAME);
        int serviceIdIndex = cursor.getColumnIndex(KEY_SERVICE_ID);
        int propertyidIndex = cursor.getColumnIndex(KEY_PROPERTY_ID);
        int routeidIndex = cursor.getColumnIndex(KEY_ROUTE_ID);
        int dayIndex = cursor.getColumnIndex(KEY_DAY);
        int categoryIndex = cursor.getColumnIndex(KEY_SERVICE_CAT);

        while (cursor.moveToNext()) {
            PropertyInRoute propertyInRoute = new PropertyInRoute(cursor.getString(nameIndex),
                    cursor.getString(budgetIndex), cursor.getString(serviceNameIndex),
                    cursor.getString(serviceIdIndex), cursor.getString(propertyidIndex),
                    cursor.getString(routeidIndex), cursor.getString(dayIndex),
                    cursor.getString(categoryIndex));
            list.add(propertyInRoute);
        }
        cursor.close();
        return list;
    }

    private void setupPropertyTable() {
        try {
            String createTableString = "CREATE TABLE if not exists " + TABLE_NAME + " ("
                    + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    KEY_PROPERTY_NAME + " TEXT," + KEY_BUDGET_HRS + " NUMBER, "
                    + KEY_SERVICE_ID + " TEXT, " + KEY_SERVICE_NAME + " TEXT, "
                    + KEY_PROPERTY_ID + " TEXT, " + KEY_ROUTE_ID + " TEXT, "
                    + KEY_DAY + " TEXT, " + KEY_SERVICE_CAT + " TEXT" + ")";
            db.execSQL(createTableString);

        } catch (SQLiteException se) {

        }
    }

    public void setupPropertyList(JSONArray propertyList) {
        // Rows are appended to whatever propertycache already holds; clearing it takes a separate
        // resetPropertyTable call.
        setupPropertyTable();
        SQLiteDatabase db = this.getWritableDatabase();
        // The new handler points the static db at a fresh connection. Closing the local one in
        // finally therefore leaves propertyListFromTable a usable connection.
        new PropertyCacheHandler(context);
        try {
            for (int i = 0; i < propertyList.length(); i++) {
                addProperty(propertyList.getJSONObject(i), db);
            }
        } catch (Exception e) {

        } finally {
            db.close();
        }
    }

    public void addProperty(JSONObject temp, SQLiteDatabase db) {
        // Creates the table on the static connection first, so a call right after
        // resetPropertyTable still has a table to insert into.
        setupPropertyTable();
        ContentValues values = new ContentValues();
        try {
            // A missing key among the eight throws before insert, so that property is skipped and
            // the loop continues with the next.
            values.put(KEY_PROPERTY_NAME, temp.getString("name"));
            values.put(KEY_BUDGET_HRS, temp.getString("budget_hrs"));
            values.put(KEY_SERVICE_NAME, temp.getString("plan_name"));
            values.put(KEY_SERVICE_ID, temp.getString("plan_id"));
            values.put(KEY_PROPERTY_ID, temp.getString("propertyid"));
            values.put(KEY_ROUTE_ID, temp.getString("routeid"));
            values.put(KEY_DAY, temp.getString("day"));
            values.put(KEY_SERVICE_CAT, temp.getString("in_maint_category"));
            //Inserting Row
            db.insert(TABLE_NAME, null, values);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // receiving single property
    public PropertyInRoute getProperty() {
        // Returns the first row of propertycache in table order, or null when the table is empty.
        // Columns are read by position, not by name (0 is _id, and serviceId comes before
        // serviceName), and the connection obtained here is closed before returning, after a new
        // handler has taken over the static one, as in setupPropertyList.
        SQLiteDatabase db = this.getReadableDatabase();
        new PropertyCacheHandler(context);
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        PropertyInRoute property;
        if (cursor.getCount() > 0) {
            property = new PropertyInRoute(cursor.getString(1), cursor.getString(2), cursor.getString(4), cursor.getString(3), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8));
        } else
            property = null;
        cursor.close();
        db.close();

        return property;
    }

    // Get items to list from SqlLite
    public ArrayList<PropertyInRoute> allRoutesFromTable() {
        // Because addRouteCache adds a number prefix, sorting day as text puts "1-monday" before
        // "2-tuesday" and so follows the week. Within a day, rows sort by property name.
        String selectQuery = "SELECT * FROM " + ROUTE_CACHE_TABLE + " order by " + KEY_DAY + ", " + KEY_PROPERTY_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<PropertyInRoute> list = new ArrayList<PropertyInRoute>();

        int nameIndex = cursor.getColumnIndex(KEY_PROPERTY_NAME);
        int budgetIndex = cursor.getColumnIndex(KEY_BUDGET_HRS);
        int serviceNameIndex = cursor.getColumnIndex(KEY_SERVICE_NAME);
        int serviceIdIndex = cursor.getColumnIndex(KEY_SERVICE_ID);
        int propertyidIndex = cursor.getColumnIndex(KEY_PROPERTY_ID);
        int routeidIndex = cursor.getColumnIndex(KEY_ROUTE_ID);
        int dayIndex = cursor.getColumnIndex(KEY_DAY);
        int categoryIndex = cursor.getColumnIndex(KEY_SERVICE_CAT);

        while (cursor.moveToNext()) {
            PropertyInRoute propertyInRoute = new PropertyInRoute(cursor.getString(nameIndex),
                    cursor.getString(budgetIndex), cursor.getString(serviceNameIndex),
                    cursor.getString(serviceIdIndex), cursor.getString(propertyidIndex),
                    cursor.getString(routeidIndex), cursor.getString(dayIndex),
                    cursor.getString(categoryIndex));
            list.add(propertyInRoute);
        }
        cursor.close();
        return list;
    }

    private void setupRouteCacheTable() {
        try {
            String createTableString = "CREATE TABLE if not exists " + ROUTE_CACHE_TABLE + " ("
                    + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    KEY_PROPERTY_NAME + " TEXT," + KEY_BUDGET_HRS + " NUMBER, "
                    + KEY_SERVICE_ID + " TEXT, " + KEY_SERVICE_NAME + " TEXT, "
                    + KEY_PROPERTY_ID + " TEXT, " + KEY_ROUTE_ID + " TEXT, "
                    + KEY_DAY + " TEXT, " + KEY_SERVICE_CAT + " TEXT " + ")";
            db.execSQL(createTableString);

        } catch (SQLiteException se) {

        }
    }

    public void setupRouteCache(JSONArray propertyList) {
        setupRouteCacheTable();
        SQLiteDatabase db = this.getWritableDatabase();
        // Rows are appended as in setupPropertyList; only resetRouteCacheTable clears routecache.
        PropertyCacheHandler propertyCacheHandler = new PropertyCacheHandler(context);
        try {
            for (int i = 0; i < propertyList.length(); i++) {
                // Passes the local db, so inserts go through this handler's connection while the
                // static field already points at the new handler's.
                propertyCacheHandler.addRouteCache(propertyList.getJSONObject(i), db);
            }
        } catch (Exception e) {

        } finally {
            db.close();
        }
    }

    private void addRouteCache(JSONObject temp, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        try {
            values.put(KEY_PROPERTY_NAME, temp.getString("name"));
            values.put(KEY_BUDGET_HRS, temp.getString("budget_hrs"));
            values.put(KEY_SERVICE_NAME, temp.getString("plan_name"));
            values.put(KEY_SERVICE_ID, temp.getString("plan_id"));
            values.put(KEY_PROPERTY_ID, temp.getString("propertyid"));
            values.put(KEY_ROUTE_ID, temp.getString("routeid"));
            values.put(KEY_SERVICE_CAT, temp.getString("in_maint_category"));
            String day = temp.getString("day");
            String newday = "all";
            // Only lowercase prefixes match: "monday" becomes "1-monday" and "sunday" becomes
            // "7-sunday", while "Monday" or "daily" stays "all". A day shorter than three
            // characters makes substring throw StringIndexOutOfBoundsException, which this catch
            // does not handle. That exception ends setupRouteCache's loop.
            if (day.substring(0, 3).equals("mon"))
                newday = "1-" + temp.getString("day");
            if (day.substring(0, 3).equals("tue"))
                newday = "2-" + temp.getString("day");
            if (day.substring(0, 3).equals("wed"))
                newday = "3-" + temp.getString("day");
            if (day.substring(0, 3).equals("thu"))
                newday = "4-" + temp.getString("day");
            if (day.substring(0, 3).equals("fri"))
                newday = "5-" + temp.getString("day");
            if (day.substring(0, 3).equals("sat"))
                newday = "6-" + temp.getString("day");
            if (day.substring(0, 3).equals("sun"))
                newday = "7-" + temp.getString("day");

            values.put(KEY_DAY, newday);
            // A row left as "all" is never inserted, so routecache holds only rows whose day
            // starts with a weekday prefix.
            if (!newday.equals("all")) {
                //Inserting Row
                db.insert(ROUTE_CACHE_TABLE, null, values);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void resetPropertyTable() {
        try {
            // A missing table makes the drop throw, and the exception is ignored. addProperty,
            // setupPropertyList or a new handler creates the table again.
            db.execSQL("DROP TABLE " + TABLE_NAME);
        } catch (SQLiteException se) {

        }
    }

    public void resetRouteCacheTable() {
        try {
            // Afterwards routecache stays absent until setupRouteCache or a new handler's
            // constructor creates it. allRoutesFromTable does not create the table itself.
            db.execSQL("DROP TABLE " + ROUTE_CACHE_TABLE);
        } catch (SQLiteException se) {

        }
    }
}
