/*
 * Keeps a list of chemicals, each an id and a name stored as text, in table chemical of the SQLite
 * file "lusa", and reads it back sorted by name. The constructor opens the file and creates the
 * table if needed. setupChemicalItemList replaces the whole table with the rows of a JSON array,
 * and ChemicalsFromTable turns the rows into Chemical objects. The connection is a static field,
 * so all instances share the one opened by the handler constructed most recently.
 */
package com.fensavik.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.fensavik.app.library.database.models.Chemical;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChemicalHandler extends SQLiteOpenHelper {

    Context context;

    /**
     * Reassigned by every constructor, so ChemicalsFromTable and the drop and create steps run on
     * the latest handler's connection rather than this instance's.
     */
    private static SQLiteDatabase db;

    // Database parameters
    private static final int DATABASE_VERSION = 4;
    private static final String TABLE_NAME = "chemical";
    private static final String DATABASE_NAME = "lusa";

    // Table columns
    private static String KEY_ID = "id";
    private static String KEY_NAME = "name";


    // Table creation
    public ChemicalHandler(Context co) {
        super(co, DATABASE_NAME, null, DATABASE_VERSION);
        context = co;
        db = this.getWritableDatabase();
        setupChemicalItemTable();
    }

    /**
     * Left empty because the constructor makes tables with CREATE TABLE if not exists. Since
     * onUpgrade is empty too, raising DATABASE_VERSION changes no table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    // Get items to list from SqlLite
    public ArrayList<Chemical> ChemicalsFromTable() {
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " order by " + KEY_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<Chemical> list = new ArrayList<Chemical>();

        int idIndex = cursor.getColumnIndex(KEY_ID);
        int nameIndex = cursor.getColumnIndex(KEY_NAME);
        while (cursor.moveToNext()) {
            Chemical chemical = new Chemical(cursor.getString(idIndex), cursor.getString(nameIndex));
            list.add(chemical);
        }
        cursor.close();
        return list;
    }

    private void setupChemicalItemTable() {
        try {
            String createTableString = "CREATE TABLE if not exists " + TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + KEY_ID + " TEXT, " + KEY_NAME + " TEXT )";
            db.execSQL(createTableString);
        } catch (SQLiteException se) {

        }
    }

    public void setupChemicalItemList(JSONArray chemicalList) {
        // Loads like ChemicalUsageHandler.setupChemicalUsageItemList: the table holds only the rows
        // in chemicalList, written through the local db while a second handler keeps the static
        // connection open.
        resetChemicalItemTable();
        setupChemicalItemTable();
        SQLiteDatabase db = this.getWritableDatabase();
        ChemicalHandler chemicalHandler = new ChemicalHandler(context);
        try {
            for (int i = 0; i < chemicalList.length(); i++) {
                chemicalHandler.addChemicalItem(chemicalList.getJSONObject(i), db);
            }
        } catch (Exception e) {
            db.close();
        } finally {
            db.close();
        }
    }

    public void addChemicalItem(JSONObject temp, SQLiteDatabase db) {
        // Runs the create on the static connection before each row, so an insert right after
        // resetChemicalItemTable still finds a table.
        setupChemicalItemTable();
        ContentValues values = new ContentValues();
        try {
            // A missing "id" or "name" key throws before insert. Only that object is skipped, and
            // the loop in setupChemicalItemList goes on with the next one.
            values.put(KEY_ID, temp.getString("id"));
            values.put(KEY_NAME, temp.getString("name"));
            db.insert(TABLE_NAME, null, values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void resetChemicalItemTable() {
        try {
            // Without "if exists" the drop throws when the table is missing. The exception is
            // swallowed, so a reset then does nothing.
            db.execSQL("DROP TABLE " + TABLE_NAME);
        } catch (SQLiteException se) {

        }
    }

}
