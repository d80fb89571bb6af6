package com.ralrivex.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

/**
 * A copy of one cursor row, read by column name; FlexibleObject.reconstruct rebuilds an object
 * from it.
 */
public class CursorItem {
    private final ContentValues mValues = new ContentValues();

    /** Copies the row the cursor is on. */
    public CursorItem(Cursor cursor) {
        DatabaseUtils.cursorRowToContentValues(cursor, mValues);
    }

    public String getString(String key) {
        return mValues.getAsString(key);
    }

    public int getInt(String key) {
        Integer value = mValues.getAsInteger(key);
        return value == null ? 0 : value;
    }

    public long getLong(String key) {
        Long value = mValues.getAsLong(key);
        return value == null ? 0 : value;
    }
}
