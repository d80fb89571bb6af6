/*
 * Opens friends.db at version 1 and names the twelve columns that every chat table uses. It
 * creates no tables itself, since ChatList creates one table per instance on demand.
 */
package com.pridalin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {


    public static final String DATABASE_NAME = "friends.db";
    public static final String COLUMN_1 = "message";
    public static final String COLUMN_2 = "subjects";
    public static final String COLUMN_3 = "time";
    public static final String COLUMN_4 = "owner";
    public static final String COLUMN_5 = "all_Photo";
    static final String COLUMN_6 = "first_check";
    static final String COLUMN_7 = "second_check";
    public static final String COLUMN_8 = "rec_time";
    public static final String COLUMN_9 = "read_time";
    static final String COLUMN_10 = "emotions";
    /**
     * Declared as the primary key in ChatList tables, and used as the key for every lookup, update
     * and delete there.
     */
    static final String COLUMN_11 = "uniqueKey1";
    static final String COLUMN_12 = "uniqueKey";
    private final String TAG = "DatabaseHelper";
    private static final int DATABASE_VERSION = 1;

    DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.d(TAG, "constructor called");
    }

    /**
     * Runs only when friends.db is first created, and only logs.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate called");

    }

    /**
     * Called only when DATABASE_VERSION rises above the stored version, which cannot happen while
     * it stays 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
