/*
 * Holds two row objects for the transfer database: a device keyed by deviceId and a nested
 * Connection keyed by ipAddress that points to a device through deviceId. Each object turns itself
 * into ContentValues for writing, names its own row through getWhere, and refills its fields from
 * a cursor in reconstruct. The column names in those three methods match the tables AccessDatabase
 * creates. The create, remove and update hooks are empty in both classes, so writing or removing
 * one row does nothing further.
 */
package com.pridalin.FileTransfer.TrebleShot.object;

import android.content.ContentValues;

import com.ralrivex.android.database.CursorItem;
import com.ralrivex.android.database.FlexibleObject;
import com.ralrivex.android.database.SQLQuery;
import com.ralrivex.android.database.SQLiteDatabase;

/**
 * A file-transfer device, stored in the "devices" table under its device id.
 */
public class NetworkDevice implements FlexibleObject {
    public static final String TABLE = "devices";

    public String deviceId;
    public String user;
    public String brand;
    public String model;
    /**
     * Milliseconds from System.currentTimeMillis, refreshed whenever the device is described;
     * getDevices sorts on it.
     */
    public long lastUsageTime;

    public NetworkDevice() {
    }

    /**
     * Sets only the key, the form used to look a row up or to build a row before filling it.
     */
    public NetworkDevice(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("deviceId", deviceId);
        values.put("user", user);
        values.put("brand", brand);
        values.put("model", model);
        values.put("lastUsageTime", lastUsageTime);
        return values;
    }

    @Override
    public SQLQuery.Select getWhere() {
        // The row is identified by deviceId alone, so publishing the same id again targets the
        // same row.
        return new SQLQuery.Select(TABLE).setWhere("deviceId = ?", deviceId);
    }

    @Override
    public void onCreateObject(SQLiteDatabase db) {
    }

    @Override
    public void onRemoveObject(SQLiteDatabase db) {
    }

    @Override
    public void onUpdateObject(SQLiteDatabase db) {
    }

    @Override
    public void reconstruct(CursorItem from) {
        // Field order does not matter here, because CursorItem looks each value up by column name.
        deviceId = from.getString("deviceId");
        user = from.getString("user");
        brand = from.getString("brand");
        model = from.getString("model");
        lastUsageTime = from.getLong("lastUsageTime");
    }

    /**
     * An address a device was seen at, stored in the "deviceConnections" table under the address.
     */
    public static class Connection implements FlexibleObject {
        public static final String TABLE = "deviceConnections";

        public String adapterName;
        public String ipAddress;
        public String deviceId;
        /**
         * Milliseconds of the last time a device answered at this address.
         */
        public long lastCheckedDate;

        public Connection() {
        }

        public Connection(String adapterName, String ipAddress, String deviceId, long lastCheckedDate) {
            this.adapterName = adapterName;
            this.ipAddress = ipAddress;
            this.deviceId = deviceId;
            this.lastCheckedDate = lastCheckedDate;
        }

        @Override
        public ContentValues getValues() {
            ContentValues values = new ContentValues();
            values.put("ipAddress", ipAddress);
            values.put("deviceId", deviceId);
            values.put("adapterName", adapterName);
            values.put("lastCheckedDate", lastCheckedDate);
            return values;
        }

        @Override
        public SQLQuery.Select getWhere() {
            // Keyed by address alone; NetworkDeviceInfoLoader reconstructs by this key to keep an
            // existing row's adapterName before it overwrites deviceId.
            return new SQLQuery.Select(TABLE).setWhere("ipAddress = ?", ipAddress);
        }

        @Override
        public void onCreateObject(SQLiteDatabase db) {
        }

        @Override
        public void onRemoveObject(SQLiteDatabase db) {
        }

        @Override
        public void onUpdateObject(SQLiteDatabase db) {
        }

        @Override
        public void reconstruct(CursorItem from) {
            ipAddress = from.getString("ipAddress");
            deviceId = from.getString("deviceId");
            adapterName = from.getString("adapterName");
            lastCheckedDate = from.getLong("lastCheckedDate");
        }
    }
}
