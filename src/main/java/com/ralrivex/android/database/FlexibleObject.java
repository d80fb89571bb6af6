package com.ralrivex.android.database;

import android.content.ContentValues;

/**
 * Contract for objects stored in a SQLite table: values to write, a WHERE selector locating the
 * row, lifecycle hooks, and rebuilding from a cursor row.
 */
public interface FlexibleObject {
	ContentValues getValues();

	SQLQuery.Select getWhere();

	void onCreateObject(SQLiteDatabase db);

	void onRemoveObject(SQLiteDatabase db);

	void onUpdateObject(SQLiteDatabase db);

	void reconstruct(CursorItem from);
}
