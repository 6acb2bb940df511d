/*
 * Opens the SQLite file hwloctable.db through SQLiteOpenHelper, handing table creation and schema
 * upgrades to LocTable's static methods.
 */
package com.zalvovik.hiperwebroutes.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocDatabaseHelper extends SQLiteOpenHelper {
    public static final String DEBUG_TAG="hw location table";
    public static final String DATABASE_NAME = "hwloctable.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade for databases stored at a lower
     * version.
     */
    public static final int DATABASE_VERSION = 2;

    //constructor
    public LocDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LocTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LocTable.onUpgrade(db, oldVersion, newVersion);
    }
}
