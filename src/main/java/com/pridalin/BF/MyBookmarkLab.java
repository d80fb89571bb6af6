/*
 * Process-wide store for bookmarks in the SQLite table bookmarks, opened writable through
 * MyBookmarkBaseHelper the first time get runs. Each bookmark is written as uuid, title, url and
 * its favicon string under bkico. Removal matches on uuid, and getBookmarks reads all rows through
 * MyBookmarkCursorWrapper into a new list.
 */
package com.pridalin.BF;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridalin.database.MyBookmarkBaseHelper;
import com.pridalin.database.MyBookmarkCursorWrapper;

import java.util.ArrayList;
import java.util.List;

public class MyBookmarkLab {
    /**
     * Only the Context from the first get call reaches the constructor; later calls return the
     * same instance.
     */
    private static MyBookmarkLab sMyBookmarkLab;
    private SQLiteDatabase mDatabase;

    public static MyBookmarkLab get(Context context) {
        if (sMyBookmarkLab == null) {
            sMyBookmarkLab = new MyBookmarkLab(context);
        }

        return sMyBookmarkLab;
    }

    private MyBookmarkLab(Context context) {
        mDatabase = new MyBookmarkBaseHelper(context).getWritableDatabase();
    }

    void addItem(MyBookmark bookmark) {
        ContentValues values = getContentValue(bookmark);
        mDatabase.insert("bookmarks", null, values);
    }

    void clearAll() {
        mDatabase.delete("bookmarks", null, null);
    }

    /**
     * Deletes rows whose uuid equals the id's string form; an id that is not in the table deletes
     * nothing.
     */
    public void removeItem(MyBookmark bookmark) {
        mDatabase.delete("bookmarks",
                "uuid = ?",
                new String[]{bookmark.getId().toString()});
    }

    List<MyBookmark> getBookmarks() {
        List<MyBookmark> bookmarks = new ArrayList<>();
        // A null where clause and null arguments return every row.
        MyBookmarkCursorWrapper cursor = queryBookmarks(null, null);
        try {
            // With no rows, the cursor starts past the end and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                bookmarks.add(cursor.getMyBookmark());
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return bookmarks;
    }


    private static ContentValues getContentValue(MyBookmark bookmark) {
        ContentValues values = new ContentValues();
        values.put("uuid",
                bookmark.getId().toString());
        values.put("title", bookmark.getTitle());
        values.put("url", bookmark.getUrl());
        values.put("bkico", bookmark.getFaviString());

        return values;
    }

    /**
     * Passes the where clause and its ? arguments straight to query, so values stay bound instead
     * of being spliced into the SQL.
     */
    private MyBookmarkCursorWrapper queryBookmarks(String whereClause, String[] whereArgs) {
        Cursor cursor = mDatabase.query(
                "bookmarks",
                null,  //column
                whereClause, //where clause
                whereArgs, //where args
                null,
                null,
                null);
        return new MyBookmarkCursorWrapper(cursor);
    }
}
