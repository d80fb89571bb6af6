/*
 * Describes this phone as a transfer peer, using a random id stored in the "file_transfer"
 * preferences plus name and Build values.
 */
package com.pridalin.FileTransfer.TrebleShot.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.pridalin.CV.SM;
import com.pridalin.FileTransfer.TrebleShot.object.NetworkDevice;

import java.util.UUID;

public class AppUtils {
    private static final String PREFS = "file_transfer";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * This device as a file-transfer peer. Its id is made once and kept in preferences.
     */
    public static NetworkDevice getLocalDevice(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The first call creates a UUID and saves it with apply; later calls read the same id back
        // for as long as the app's data is kept.
        String deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }

        NetworkDevice device = new NetworkDevice(deviceId);
        String name = new SM(context).geParams("name");
        // An empty "name" value falls back to Build.MODEL; lastUsageTime is set to the current
        // time on every call.
        device.user = name.isEmpty() ? Build.MODEL : name;
        device.brand = Build.BRAND;
        device.model = Build.MODEL;
        device.lastUsageTime = System.currentTimeMillis();
        return device;
    }
}
