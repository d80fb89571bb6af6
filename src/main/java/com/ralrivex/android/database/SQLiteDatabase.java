package com.ralrivex.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A database helper that stores FlexibleObjects: publish writes an object's values into the row
 * its getWhere locates, inserting the row when there is none. Subclasses create the tables.
 */
public abstract class SQLiteDatabase extends SQLiteOpenHelper {

    public SQLiteDatabase(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public void publish(FlexibleObject object) {
        android.database.sqlite.SQLiteDatabase db = getWritableDatabase();
        SQLQuery.Select select = object.getWhere();
        ContentValues values = object.getValues();

        boolean exists;
        Cursor cursor = db.query(select.tableName, null, select.where, select.whereArgs, null, null, null);
        try {
            exists = cursor.moveToFirst();
        } finally {
            cursor.close();
        }

        if (exists) {
            db.update(select.tableName, values, select.where, select.whereArgs);
            object.onUpdateObject(this);
        } else {
            db.insert(select.tableName, null, values);
            object.onCreateObject(this);
        }
    }
}
