/*
 * Stores chemical usage records in table chemicalusage and reads them back as ChemicalUsage
 * objects sorted by name. Each record holds an id, name, property id, property name, quantity and
 * date, all as text. The constructor opens the file and creates the table if needed.
 * setupChemicalUsageItemList drops and recreates the table, then inserts one row per JSON object,
 * so after a load the table holds only that array. As in ChemicalHandler, the connection is a
 * static field that each new instance replaces.
 */
package com.fensavik.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.fensavik.app.library.database.models.ChemicalUsage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the same "lusa" file as ChemicalHandler, with its own table "chemicalusage", so the two
 * lists never replace each other's rows or columns.
 */
public class ChemicalUsageHandler extends SQLiteOpenHelper {

    Context context;

    /**
     * Shared by every instance and replaced by each constructor, so reads use the connection of
     * the handler made last.
     */
    private static SQLiteDatabase db;

    // Database parameters
    private static final int DATABASE_VERSION = 4;
    private static final String TABLE_NAME = "chemicalusage";
    private static final String DATABASE_NAME = "lusa";

    // Table columns
    private static final String KEY_UID = "_id";
    private static String KEY_ID = "id";
    private static String KEY_NAME = "name";
    private static String KEY_PROPERTY = "property";
    private static String KEY_PROPERTY_NAME = "propertyname";
    private static String KEY_QTY = "qty";
    private static String KEY_DATE = "date";

    // Table creation
    public ChemicalUsageHandler(Context co) {
        super(co, DATABASE_NAME, null, DATABASE_VERSION);
        context = co;
        db = this.getWritableDatabase();
        setupChemicalItemTable();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Get items to list from SqlLite
    public ArrayList<ChemicalUsage> ChemicalUsageFromTable() {
        // Sorts by name as text; rows with equal names are not put in any further order by this
        // query.
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " order by " + KEY_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<ChemicalUsage> list = new ArrayList<ChemicalUsage>();

        int idIndex = cursor.getColumnIndex(KEY_ID);
        int nameIndex = cursor.getColumnIndex(KEY_NAME);
        int propertyidIndex = cursor.getColumnIndex(KEY_PROPERTY);
        int propertynameIndex = cursor.getColumnIndex(KEY_PROPERTY_NAME);
        int qtyIndex = cursor.getColumnIndex(KEY_QTY);
        int dateIndex = cursor.getColumnIndex(KEY_DATE);
        while (cursor.moveToNext()) {
            ChemicalUsage chemicalusage = new ChemicalUsage(
                    cursor.getString(idIndex), cursor.getString(nameIndex),
                    cursor.getString(propertyidIndex), cursor.getString(propertynameIndex),
                    cursor.getString(qtyIndex), cursor.getString(dateIndex)
            );
            list.add(chemicalusage);
        }
        cursor.close();
        return list;
    }

    private void setupChemicalItemTable() {
        try {
            String createTableString = "CREATE TABLE if not exists " + TABLE_NAME + " ("
                    + KEY_UID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + KEY_ID + " TEXT, " + KEY_NAME + " TEXT, " + KEY_PROPERTY + " TEXT, " + KEY_PROPERTY_NAME + " TEXT, "
                    + KEY_QTY + " TEXT, " + KEY_DATE + " TEXT )";
            db.execSQL(createTableString);
        } catch (SQLiteException se) {

        }
    }

    public void setupChemicalUsageItemList(JSONArray chemicalList) {
        // Dropping and recreating before the inserts is what removes the previous load's rows.
        // Without it the new array would be added to the old one.
        resetChemicalItemTable();
        setupChemicalItemTable();
        SQLiteDatabase db = this.getWritableDatabase();
        // Constructing a second handler points the static db at a new connection. Closing the
        // local db after the loop therefore leaves a usable connection for ChemicalUsageFromTable.
        ChemicalUsageHandler chemicalHandler = new ChemicalUsageHandler(context);
        try {
            for (int i = 0; i < chemicalList.length(); i++) {
                chemicalHandler.addChemicalUsageItem(chemicalList.getJSONObject(i), db);
            }
        } catch (Exception e) {
            db.close();
        } finally {
            db.close();
        }
    }

    // Add a chemical response to the chemical usage table
    private void addChemicalUsageItem(JSONObject temp, SQLiteDatabase db) {
        // If any of the six keys is missing, getString throws before insert. The whole record is
        // skipped rather than stored with some columns empty.
        ContentValues values = new ContentValues();
        try {
            values.put(KEY_ID, temp.getString("id"));
            values.put(KEY_NAME, temp.getString("name"));
            values.put(KEY_PROPERTY, temp.getString("property"));
            values.put(KEY_PROPERTY_NAME, temp.getString("propertyname"));
            values.put(KEY_QTY, temp.getString("qty"));
            values.put(KEY_DATE, temp.getString("date"));
            db.insert(TABLE_NAME, null, values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void resetChemicalItemTable() {
        try {
            // The drop uses no "if exists", so on a missing table it throws and the catch below
            // ignores it. setupChemicalUsageItemList then recreates the table either way.
            db.execSQL("DROP TABLE " + TABLE_NAME);
        } catch (SQLiteException se) {

        }
    }

}
