/*
 * Process-wide store for browser history, backed by the SQLite table histories. get lazily builds
 * one instance, which opens a writable database through HistoryBaseHelper. The add, remove and
 * clear calls write straight to the table, and getBrowserHistories reads every row into a fresh
 * list through HistoryCursorWrapper.
 */
package com.pridalin.BF;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridalin.database.HistoryBaseHelper;
import com.pridalin.database.HistoryCursorWrapper;

import java.util.ArrayList;
import java.util.List;

public class BrowserHistoryLab {

    /**
     * Only the Context from the first get call reaches the constructor; later calls return this
     * same instance.
     */
    private static BrowserHistoryLab sBrowserHistoryLab;

    private SQLiteDatabase mDatabase;

    public static BrowserHistoryLab get(Context context) {
        if (sBrowserHistoryLab == null) {
            sBrowserHistoryLab = new BrowserHistoryLab(context);
        }

        return sBrowserHistoryLab;
    }

    private BrowserHistoryLab(Context context) {

        mDatabase = new HistoryBaseHelper(context).getWritableDatabase();
    }

    void addItem(BrowserHistory browserHistory) {
        ContentValues contentValues = getContentValues(browserHistory);
        mDatabase.insert("histories", null, contentValues);
    }

    void clearAll() {
        mDatabase.delete("histories", null, null);
    }

    /**
     * Deletes rows whose uuid column equals the entry id's string form; an entry that was never
     * stored matches nothing.
     */
    public void removeItem(BrowserHistory browserHistory) {
        mDatabase.delete("histories",
                "uuid = ?",
                new String[]{browserHistory.getId().toString()});
    }

    List<BrowserHistory> getBrowserHistories() {
        List<BrowserHistory> browserHistories = new ArrayList<>();

        HistoryCursorWrapper cursor = queryHistories();
        try {
            // On an empty result, moveToFirst leaves the cursor past the end, so the loop does not
            // run and an empty list comes back.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                browserHistories.add(cursor.getBrowserHistory());
                cursor.moveToNext();
            }
        } finally {
            // The finally block closes the cursor even if reading a row throws.
            cursor.close();
        }
        return browserHistories;
    }



    private static ContentValues getContentValues(BrowserHistory browserHistory) {
        ContentValues values = new ContentValues();
        values.put("uuid", browserHistory.getId().toString());
        values.put("title", browserHistory.getCurrentTitle());
        values.put("url", browserHistory.getCurrentUrl());

        return values;
    }

    private HistoryCursorWrapper queryHistories() {
        // All-null arguments select every column and every row, in the table's default order.
        Cursor cursor = mDatabase.query(
                "histories",
                null,
                null,
                null,
                null,
                null,
                null);

        return new HistoryCursorWrapper(cursor);
    }

}
