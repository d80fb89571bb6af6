/*
 * Creates historyBase.db with a histories table. The table has an autoincrement _id plus uuid,
 * title and url columns declared without types, which HistoryCursorWrapper reads back by name.
 */
package com.pridalin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryBaseHelper extends SQLiteOpenHelper{
    private static final int VERSION = 1;
    private static final String DATABASE_NAME = "historyBase.db";
    public HistoryBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the file is first created.
        sqLiteDatabase.execSQL("create table histories ( _id integer primary key autoincrement, uuid, title, url)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {

    }
}
