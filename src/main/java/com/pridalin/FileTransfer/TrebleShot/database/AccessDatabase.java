/*
 * Creates the tables behind NetworkDevice and NetworkDevice.Connection, and reads rows back into
 * those objects. Reads go through each object's own getWhere and reconstruct. The column names
 * used here must therefore match the keys those classes use in getValues and reconstruct.
 */
package com.pridalin.FileTransfer.TrebleShot.database;

import android.content.Context;
import android.database.Cursor;

import com.pridalin.FileTransfer.TrebleShot.object.NetworkDevice;
import com.ralrivex.android.database.CursorItem;
import com.ralrivex.android.database.FlexibleObject;
import com.ralrivex.android.database.SQLQuery;
import com.ralrivex.android.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The file-transfer store: known devices and the addresses they were seen at. Objects are
 * written with publish.
 */
public class AccessDatabase extends SQLiteDatabase {
    public static final String DATABASE_NAME = "transfer.db";
    public static final int DATABASE_VERSION = 1;

    public AccessDatabase(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    @Override
    public void onCreate(android.database.sqlite.SQLiteDatabase db) {
        // deviceId and ipAddress are primary keys, so there is one row per device and one per
        // address; each address row points at a single device.
        db.execSQL("CREATE TABLE " + NetworkDevice.TABLE + " (deviceId TEXT PRIMARY KEY, user TEXT, brand TEXT, model TEXT, lastUsageTime INTEGER)");
        db.execSQL("CREATE TABLE " + NetworkDevice.Connection.TABLE + " (ipAddress TEXT PRIMARY KEY, deviceId TEXT, adapterName TEXT, lastCheckedDate INTEGER)");
    }

    @Override
    public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Fills the object from the row its getWhere locates. Returns false when there is no such row.
     */
    public boolean reconstruct(FlexibleObject object) {
        SQLQuery.Select select = object.getWhere();
        // Selects all columns of the object's table using the object's own where clause and
        // arguments.
        Cursor cursor = getReadableDatabase().query(select.tableName, null, select.where, select.whereArgs, null, null, null);
        try {
            // Only the first row is read; with the primary-key where clauses used here, there is
            // at most one.
            if (!cursor.moveToFirst())
                return false;
            object.reconstruct(new CursorItem(cursor));
            return true;
        } finally {
            cursor.close();
        }
    }

    /**
     * All stored devices, most recently seen first.
     */
    public ArrayList<NetworkDevice> getDevices() {
        ArrayList<NetworkDevice> devices = new ArrayList<>();
        // lastUsageTime holds milliseconds, so DESC puts the most recently seen device first.
        Cursor cursor = getReadableDatabase().query(NetworkDevice.TABLE, null, null, null, null, null, "lastUsageTime DESC");
        try {
            // moveToNext starts before the first row, so every row is read and an empty table
            // gives an empty list.
            while (cursor.moveToNext()) {
                NetworkDevice device = new NetworkDevice();
                device.reconstruct(new CursorItem(cursor));
                devices.add(device);
            }
        } finally {
            cursor.close();
        }
        return devices;
    }
}
