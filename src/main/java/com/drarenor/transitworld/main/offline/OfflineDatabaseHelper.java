/*
 * Opens or creates a SQLite file with two tables of text rows keyed by an integer id. One table
 * holds departure JSON per station id, the other holds delta data per delta id.
 */
package com.drarenor.transitworld.main.offline;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OfflineDatabaseHelper extends SQLiteOpenHelper {
    private static final String KEY_ID = "id";

    private static final String DEPARTURE_TABLE_NAME = "departures";
    private static final String DEPARTURE_JSON_NAME = "jsonData";
    private static final String STATION_COLUMN_ID = "stationId";

    private static final String DELTA_TABLE_NAME = "deltas";
    private static final String DELTA_COLUMN_ID = "deltaId";
    private static final String DELTA_DATA = "deltaData";

    private static final int DATABASE_VERSION = 1;

    // Constructor
    public OfflineDatabaseHelper(Context context, String fileName) {
        // The path is getExternalFilesDir(fileName) followed by fileName.db. A name such as x is
        // therefore stored as x.db inside a directory also named x in the app's external files
        // area.
        super(
                context,
                context.getExternalFilesDir(fileName) + "/" + fileName + ".db",
                null,
                DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this only when the file has no schema yet; IF NOT EXISTS leaves
     * existing tables in place rather than failing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        String CREATE_DEPARTURE_TABLE = "CREATE TABLE IF NOT EXISTS "
                + DEPARTURE_TABLE_NAME + " ("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + STATION_COLUMN_ID + " text,"
                + DEPARTURE_JSON_NAME + " text" + ")";
        db.execSQL(CREATE_DEPARTURE_TABLE);

        String CREATE_DELTA_TABLE = "CREATE TABLE IF NOT EXISTS "
                + DELTA_TABLE_NAME + " ("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + DELTA_COLUMN_ID + " text,"
                + DELTA_DATA + " text" + ")";
        db.execSQL(CREATE_DELTA_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
