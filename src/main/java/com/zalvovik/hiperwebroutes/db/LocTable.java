package com.zalvovik.hiperwebroutes.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * The hw_crew table behind LocContentProvider: one row per crew member (email, crew).
 */
public class LocTable {

    private static final String DATABASE_CREATE = "create table hw_crew ("
            + "_id integer primary key autoincrement, "
            + "email text, "
            + "crew text"
            + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    // The table only caches crew rows, so an upgrade starts it afresh.
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS hw_crew");
        onCreate(database);
    }
}
