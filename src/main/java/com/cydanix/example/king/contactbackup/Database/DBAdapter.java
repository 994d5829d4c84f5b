/*
 * Keeps a single SQLite table, "contacts", of name and number rows in the file contacts.sql, which
 * is the same file name that ImportDatabase.copyDataBase writes into. Each instance makes a new
 * DatabaseHelper and stores it in the static DBHelper, and the fetched handle goes into the static
 * db, so every instance shares whichever helper was made last. Each query method fetches the
 * database itself before use, so callers do not have to call open() first. saveFavData and
 * updateDetails close the shared handle when they finish.
 */
package com.cydanix.example.king.contactbackup.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

public class DBAdapter {

    private static final String TABLE_FAVOURITE = "contacts";


    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "name";
    private static final String KEY_NUMBER = "number";
    private static final String IMG_PATH = "image_path";
    private static final String FG_BG = "fg_bg";


    private static final String DATABASE_NAME = "contacts.sql";


    private static final int DATABASE_VERSION = 2;
    private final Context context;
    /**
     * Static and replaced on every construction, so an older instance's close() closes the newest
     * helper.
     */
    public static DatabaseHelper DBHelper;
    private static SQLiteDatabase db;

    public DBAdapter(Context ctx) {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    public DBAdapter open() throws SQLException {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        DBHelper.close();
    }



    /**
     * Inserts one row with only name and number set. Any Throwable is logged and swallowed, so the
     * caller gets no signal if the insert fails.
     */
    public void saveFavData(String name, String number) {
        try {
            db = DBHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, name);
            values.put(KEY_NUMBER, number);
            db.insert(TABLE_FAVOURITE, null, values);
            Log.e("added", "added");
            Log.println(Log.ASSERT, "db", db + "db");

            db.close();
        } catch (Throwable t) {
            Log.i("Database", "Exception caught: " + t.getMessage(), t);
        }
    }

    /**
     * Returns 0 for an empty table, because COUNT(*) always yields one row.
     */
    public long GetRowCountofTable() {

        db = DBHelper.getReadableDatabase();
        SQLiteStatement statement = db.compileStatement("SELECT COUNT(*) FROM contacts");
        long count = statement.simpleQueryForLong();
        statement.close();
        return count;
    }

    /**
     * Returns the number of the first row whose number equals the argument, or null when no row
     * matches. Because it matches on that same column, the result works as an existence check: if
     * "555" is stored the call returns "555", and otherwise it returns null.
     */
    public String getSingleFavData(String number) {
        String storedNumber = null;
        db = DBHelper.getReadableDatabase();
        Cursor cursor = db.query(
                TABLE_FAVOURITE,
                new String[]{KEY_ID, KEY_NAME,
                        KEY_NUMBER}, KEY_NUMBER + "=? ",
                new String[]{number}, null, null, null, null);
        if (cursor.moveToFirst()) {
            storedNumber = cursor.getString(cursor
                    .getColumnIndex(KEY_NUMBER));
        }
        cursor.close();
        return storedNumber;
    }

    /**
     * Removes every row with that number, so duplicates go together. A number that is not stored
     * deletes nothing.
     */
    public void deleteSingleFavData(String number) {

        db = DBHelper.getReadableDatabase();
        try {
            db.delete(TABLE_FAVOURITE, KEY_NUMBER + " = ?", new String[]{number});
            Log.e("deleted", "deleted");

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rewrites the name and number of every row whose number is oldNumber. If no row matches,
     * nothing changes and no error is raised.
     */
    public void updateDetails(String name, String num, String oldNumber) {


        try {
            ContentValues cv;
            db = DBHelper.getReadableDatabase();
            cv = new ContentValues();
            cv.put(KEY_NAME, name);
            cv.put(KEY_NUMBER, num);

            db.update(TABLE_FAVOURITE, cv, KEY_NUMBER + " = ?", new String[]{oldNumber});
            db.close();
            Log.e("updateDetails", "updateDetails");
        } catch (Throwable t) {
            Log.e("Database", "Exception caught: " + t.getMessage(), t);
        }


    }


    /**
     * The returned cursor stays open over all rows and columns, and the caller must close it.
     */
    public Cursor getFavData() {
        Cursor c;
        db = DBHelper.getReadableDatabase();
        c = db.rawQuery("SELECT  * FROM " + TABLE_FAVOURITE, null);
        return c;
    }

    public void deleteFavData() {
        db = DBHelper.getReadableDatabase();
        try {
            // A null where clause deletes every row in the table.
            db.delete("contacts", null, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Version 2, passed to the superclass, decides whether onUpgrade runs against an older file.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {

            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            Log.println(Log.ASSERT, "db", "db");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.println(Log.ASSERT, "onCreate", db + "onCreate");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade does nothing beyond what onCreate does, which here is only logging.
            onCreate(db);
            Log.println(Log.ASSERT, "db", "" + db);

        }



    }
}
