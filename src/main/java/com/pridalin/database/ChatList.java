/*
 * Stores chat messages in a SQLite table inside friends.db, one table per instance. The
 * constructor creates that table on demand with twelve text columns and uniqueKey1 as the primary
 * key. All methods share one SQLiteDatabase field. Most of them reopen it through the helper when
 * it is closed. The writers insert, insert2, deleteData and deleteAllData close it afterwards. The
 * query methods return cursors over the still-open handle. updateEmotions, updateFirstCheck and
 * getDataLib use the handle as it is, so it must already be open, for example right after a query
 * method.
 */
package com.pridalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

public class ChatList {

    final String TAG = "ChatList";
    /**
     * Concatenated into every SQL statement rather than bound as a parameter, so each instance
     * always works on this one table.
     */
    public String tableName;
    private SQLiteDatabase database;
    private DatabaseHelper helper;

    public ChatList(Context context, String tableName) {

        helper = new DatabaseHelper(context);
        this.tableName = tableName;
        // The handle must exist before execSQL below. Opening it the first time also creates
        // friends.db and runs DatabaseHelper.onCreate.
        open();
        Log.d(TAG, tableName);
        // This column order fixes the positions that the update methods and getSubject read by
        // index: message is 0, subjects 1, first_check 5, emotions 9, uniqueKey1 10 and uniqueKey
        // 11.
        String query = "CREATE TABLE IF NOT EXISTS '" + tableName + "'" + "(" + DatabaseHelper.COLUMN_1 + " TEXT," + DatabaseHelper.COLUMN_2 + " TEXT," +
                DatabaseHelper.COLUMN_3 + " TEXT," +
                DatabaseHelper.COLUMN_4 + " TEXT," +
                DatabaseHelper.COLUMN_5 + " TEXT," +
                DatabaseHelper.COLUMN_6 + " TEXT," +
                DatabaseHelper.COLUMN_7 + " TEXT," +
                DatabaseHelper.COLUMN_8 + " TEXT," +
                DatabaseHelper.COLUMN_9 + " TEXT," +
                DatabaseHelper.COLUMN_10 + " TEXT," +
                DatabaseHelper.COLUMN_11 + " TEXT PRIMARY KEY," +
                DatabaseHelper.COLUMN_12 + " TEXT " + ");";
        database.execSQL(query);
    }

    /**
     * Adds one row with the twelve values in column order. SQLiteDatabase.insert reports a
     * failure, such as a duplicate uniqueKey1, by returning -1 rather than throwing, and that
     * result is discarded here. The handle is closed afterwards, so the next call reopens it.
     */
    public void insert(String message, String subjects, String time, String owner, String all_Photo, String first_check, String second_check, String rec_time, String read_time, String emotions, String uniqueKey1, String uniqueKey) {
        if (!database.isOpen()) {
            open();
        }
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_1, message);
        values.put(DatabaseHelper.COLUMN_2, subjects);
        values.put(DatabaseHelper.COLUMN_3, time);
        values.put(DatabaseHelper.COLUMN_4, owner);
        values.put(DatabaseHelper.COLUMN_5, all_Photo);
        values.put(DatabaseHelper.COLUMN_6, first_check);
        values.put(DatabaseHelper.COLUMN_7, second_check);
        values.put(DatabaseHelper.COLUMN_8, rec_time);
        values.put(DatabaseHelper.COLUMN_9, read_time);
        values.put(DatabaseHelper.COLUMN_10, emotions);
        values.put(DatabaseHelper.COLUMN_11, uniqueKey1);
        values.put(DatabaseHelper.COLUMN_12, uniqueKey);
        database.insert(tableName, null, values);
        database.close();
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Reassigns the shared handle; every reopen in the other methods goes through here.
     */
    public void open() throws SQLException {
        database = helper.getWritableDatabase();
    }

    /**
     * Closes the helper, and with it the handle; methods that check isOpen will reopen it.
     */
    public void close() {
        helper.close();
    }

    /**
     * Works like insert but takes the values from a ChatModel. The returned row id, or -1 on a
     * failure such as a duplicate uniqueKey1, is logged before the handle is closed.
     */
    public void insert2(ChatModel chatModel) {
        if (!database.isOpen()) {
            open();
        }
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_1, chatModel.getMessage());
        values.put(DatabaseHelper.COLUMN_2, chatModel.getSubjects());
        values.put(DatabaseHelper.COLUMN_3, chatModel.getTime());
        values.put(DatabaseHelper.COLUMN_4, chatModel.getOwner());
        values.put(DatabaseHelper.COLUMN_5, chatModel.getAll_photo());
        values.put(DatabaseHelper.COLUMN_6, chatModel.getFirst_check());
        values.put(DatabaseHelper.COLUMN_7, chatModel.getSecond_check());
        values.put(DatabaseHelper.COLUMN_8, chatModel.getRec_time());
        values.put(DatabaseHelper.COLUMN_9, chatModel.getRead_time());
        values.put(DatabaseHelper.COLUMN_10, chatModel.getEmotions());
        values.put(DatabaseHelper.COLUMN_11, chatModel.getUniqueKey1());
        values.put(DatabaseHelper.COLUMN_12, chatModel.getUniqueKey());

        long isInserted = database.insert(tableName, null, values);
        Log.d("soheb123", "isInserted:" + isInserted);
        database.close();
    }

    public Cursor getUnsendData() {
        // Selects rows whose first_check is not '000'. Rows with a NULL first_check are left out
        // too, because in SQL a comparison with NULL is never true.
        String unsend = "SELECT  * FROM " + tableName + " WHERE first_check!='000'";
        if (!database.isOpen()) {
            open();
        }
        // The caller owns the returned cursor and must close it; the handle stays open.
        return database.rawQuery(unsend, null);
    }

    public Cursor getAllData() {
        String all = "SELECT  * FROM " + tableName;
        if (!database.isOpen()) {
            open();
        }
        return database.rawQuery(all, null);
    }

    public Cursor getData(String key1) {
        if (!database.isOpen()) {
            open();
        }
        // Binds the key as a parameter. Since uniqueKey1 is the primary key, the cursor holds zero
        // or one row.
        String SELECT_QUERY = "SELECT * FROM " + tableName + " WHERE " + DatabaseHelper.COLUMN_11 + "=?";
        return database.rawQuery(SELECT_QUERY, new String[]{key1});
    }

    /**
     * Deletes the row with this uniqueKey1, closes the handle, and then refreshes the adapter. The
     * refresh happens even when no row matched.
     */
    public void deleteData(String uniqueKey, RecyclerView.Adapter adapter) {
        if (!database.isOpen()) {
            open();
        }
        database.delete(tableName, DatabaseHelper.COLUMN_11 + "=?", new String[]{uniqueKey});
        database.close();
        adapter.notifyDataSetChanged();
    }

    public String getSubject(String uniqueKey) {
        if (!database.isOpen()) {
            open();
        }
        String SELECT_QUERY = "SELECT * FROM " + tableName + " WHERE " + DatabaseHelper.COLUMN_11 + "=?";
        Cursor storedData = database.rawQuery(SELECT_QUERY, new String[]{uniqueKey});
        // Stays null when no row has this key.
        String subject = null;
        // looping through all matching rows, the last one's subject is kept
        if (storedData.moveToFirst()) {
            do {

                // Index 1 is the subjects column, following the CREATE TABLE order.
                subject = storedData.getString(1);

            } while (storedData.moveToNext());
        }
        return subject;
    }

    public void deleteAllData()
    {
        if (!database.isOpen()) {
            open();
        }
        // Empties the table but keeps it, so later inserts need no new constructor.
        String deleteAll="delete from"
                + " " + tableName;
        database.execSQL(deleteAll);
        database.close();
    }

    /**
     * True when the whole string parses as a signed long: "42" and "-7" pass, while "4.2", "" and
     * values beyond the long range fail. null fails too, because parseLong throws
     * NumberFormatException for it.
     */
    public static boolean isNumeric(String str) {
        try {
            Long.parseLong(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Copies every column from the stored row, replacing only emotions, then updates that row by
     * uniqueKey1. Nothing is written when no row matches, and the number of changed rows is
     * logged.
     */
    public void updateEmotions(String key1, String newEmotion) {
        String checking = "SELECT  * FROM " + tableName + " WHERE " + DatabaseHelper.COLUMN_11 + "=?";
        Cursor cursor = database.rawQuery(checking, new String[]{key1});
        ContentValues values = new ContentValues();
        if (cursor.moveToFirst()) {
            do {

                // Values are read by position, so this depends on the column order set in the
                // constructor. Because uniqueKey1 is the primary key, the loop runs at most once.
                values.put(DatabaseHelper.COLUMN_1, cursor.getString(0));
                values.put(DatabaseHelper.COLUMN_2, cursor.getString(1));
                values.put(DatabaseHelper.COLUMN_3, cursor.getString(2));
                values.put(DatabaseHelper.COLUMN_4, cursor.getString(3));
                values.put(DatabaseHelper.COLUMN_5, cursor.getString(4));
                values.put(DatabaseHelper.COLUMN_6, cursor.getString(5));
                values.put(DatabaseHelper.COLUMN_7, cursor.getString(6));
                values.put(DatabaseHelper.COLUMN_8, cursor.getString(7));
                values.put(DatabaseHelper.COLUMN_9, cursor.getString(8));
                values.put(DatabaseHelper.COLUMN_10, newEmotion);
                values.put(DatabaseHelper.COLUMN_11, cursor.getString(10));
                values.put(DatabaseHelper.COLUMN_12, cursor.getString(11));

            } while (cursor.moveToNext());
            long l = database.update(tableName, values, DatabaseHelper.COLUMN_11 + "=?", new String[]{key1});
            Log.d(TAG, "l=" + l);
            Log.d(TAG, "after update---------------");
        }
    }

    /**
     * Same pattern as updateEmotions, but it replaces first_check at index 5, the value
     * getUnsendData filters on.
     */
    public void updateFirstCheck(String key1, String newFirstCheck) {
        String checking = "SELECT  * FROM " + tableName + " WHERE " + DatabaseHelper.COLUMN_11 + "=?";
        Cursor cursor = database.rawQuery(checking, new String[]{key1});
        ContentValues values = new ContentValues();
        if (cursor != null && cursor.moveToFirst()) {
            do {

                values.put(DatabaseHelper.COLUMN_1, cursor.getString(0));
                values.put(DatabaseHelper.COLUMN_2, cursor.getString(1));
                values.put(DatabaseHelper.COLUMN_3, cursor.getString(2));
                values.put(DatabaseHelper.COLUMN_4, cursor.getString(3));
                values.put(DatabaseHelper.COLUMN_5, cursor.getString(4));
                values.put(DatabaseHelper.COLUMN_6, newFirstCheck);
                values.put(DatabaseHelper.COLUMN_7, cursor.getString(6));
                values.put(DatabaseHelper.COLUMN_8, cursor.getString(7));
                values.put(DatabaseHelper.COLUMN_9, cursor.getString(8));
                values.put(DatabaseHelper.COLUMN_10, cursor.getString(9));
                values.put(DatabaseHelper.COLUMN_11, cursor.getString(10));
                values.put(DatabaseHelper.COLUMN_12, cursor.getString(11));

            } while (cursor.moveToNext());
            long l = database.update(tableName, values, DatabaseHelper.COLUMN_11 + "=?", new String[]{key1});
            Log.d(TAG, "l=" + l);
            Log.d(TAG, "after update---------------");
        }
    }

    /**
     * Returns a cursor for the row with this key, or null when no row matches. Callers must call
     * moveToFirst before reading from it.
     */
    public Cursor getDataLib(String key) {
        String SELECT_QUERY = "SELECT  * FROM " + tableName + " WHERE " + DatabaseHelper.COLUMN_11 + "=?";

        Cursor storedData = database.rawQuery(SELECT_QUERY, new String[]{key});

        if (storedData != null && storedData.moveToFirst()) {
            // moves the cursor past the last row before handing it back
            do {
            } while (storedData.moveToNext());
            return storedData;
        }
        return null;
    }

}
