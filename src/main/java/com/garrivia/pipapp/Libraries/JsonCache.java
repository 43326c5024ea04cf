/*
 * Process-wide SQLite key-value store for JSON strings, kept in the "lune" database as rows of the
 * objects table keyed by code. getInstance hands out one shared helper built on the application
 * context, and getJson reads a row. saveJson chooses between insertJson and updateJson and reports
 * whether the stored text changed. Read and write errors are printed and otherwise ignored, so
 * callers see them only as a null result or an unchanged row.
 */
package com.garrivia.pipapp.Libraries;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class JsonCache extends SQLiteOpenHelper {

    private static JsonCache instance;

    private JsonCache(Context context) {
        super(context, "lune", null, 1);
    }

    /**
     * Synchronized so concurrent first calls create one helper; using the application context
     * keeps it from holding on to an activity.
     */
    public static synchronized JsonCache getInstance(Context c) {
        if (JsonCache.instance == null) {
            instance = new JsonCache(c.getApplicationContext());
        }
        return instance;
    }

    public String getJson(String code)
    {
        SQLiteDatabase db = getReadableDatabase();
        // Stays null when no row matches or the read fails, which callers treat as a cache miss.
        String json = null;
        Cursor c = db.rawQuery(String.format("SELECT %s FROM %s WHERE %s = ?",
                "json",
                "objects",
                "code"
        ), new String[] {code});
        try {
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                json = c.getString(c.getColumnIndex("json"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return  json;
    }

    public void insertJson(String code, String json){
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("code", code);
            values.put("json",json);
            // insertOrThrow throws on a duplicate code; the catch leaves the transaction unmarked,
            // so endTransaction rolls it back.
            db.insertOrThrow("objects", null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void updateJson(String code, String json){
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("json", json);
            // Changes only the json column; a code with no row matches nothing and changes
            // nothing.
            db.update("objects", values, "code = ?", new String[] {code});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when a row is inserted or changed, and false when the stored text is already
     * identical. Saving the same home JSON twice returns true, then false. A true from the insert
     * branch does not confirm that the write succeeded.
     */
    public Boolean saveJson(String code, String json){
        String current = getJson(code);
        if (current == null){
            insertJson(code,json);
            return true;
        } else {
            if (json.equals(current)){
                return false;
            } else{
                updateJson(code,json);
                return true;
            }}
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // code is the primary key, so each key holds at most one JSON string.
        try{db.execSQL("CREATE TABLE objects("
                + "code TEXT PRIMARY KEY,"
                + "json TEXT)"
        );} catch (android.database.SQLException error){
            error.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, discarding all cached JSON.
        if (oldVersion != newVersion){
            try {
                db.execSQL("DROP TABLE IF EXISTS objects");
                onCreate(db);

            } catch (android.database.SQLException error){
                error.printStackTrace();
            }
        }
    }
}
