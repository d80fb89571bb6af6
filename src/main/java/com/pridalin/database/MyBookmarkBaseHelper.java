/*
 * Creates bookmarkBase.db with a bookmarks table. The table has an autoincrement _id plus untyped
 * uuid, title, url and bkico columns, which MyBookmarkCursorWrapper reads back by name.
 */
package com.pridalin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyBookmarkBaseHelper extends SQLiteOpenHelper{
    private static final int VERSION = 1;
    private static final String DATABASE_NAME = "bookmarkBase.db";

    public MyBookmarkBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the file is first created.
        sqLiteDatabase.execSQL("create table bookmarks ( _id integer primary key autoincrement, uuid, title, url, bkico)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {

    }
}
