/*
 * Each load call starts its own thread, which does the socket exchange and the database writes on
 * that thread. The listener is called on the same thread, so any UI work in it has to be moved to
 * the main thread. An IO or JSON error, or a peer that closes without sending a line, ends the
 * thread with nothing stored and no callback.
 */
package com.pridalin.FileTransfer.TrebleShot.util;

import com.pridalin.FileTransfer.TrebleShot.config.AppConfig;
import com.pridalin.FileTransfer.TrebleShot.database.AccessDatabase;
import com.pridalin.FileTransfer.TrebleShot.object.NetworkDevice;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Asks a peer found by the scanner who it is, then stores it as a device and links its
 * connection to it. The request is one JSON line {"request":"device_info"} on the transfer port;
 * the answer is one JSON line with deviceId, user, brand and model.
 */
public class NetworkDeviceInfoLoader {

    public interface OnDeviceRegisteredListener {
        void onDeviceRegistered(AccessDatabase database, NetworkDevice device, NetworkDevice.Connection connection);
    }

    public static void load(final AccessDatabase database, final String ipAddress, final OnDeviceRegisteredListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(ipAddress, AppConfig.SERVER_PORT), AppConfig.CONNECT_TIMEOUT);
                    // Reads wait four times the connect timeout, which is 2000 ms with
                    // CONNECT_TIMEOUT at 500.
                    socket.setSoTimeout(AppConfig.CONNECT_TIMEOUT * 4);

                    OutputStream out = socket.getOutputStream();
                    // The trailing newline ends the request line, and the bytes are sent as UTF-8.
                    out.write((new JSONObject().put("request", "device_info").toString() + "\n").getBytes("UTF-8"));
                    out.flush();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    // Only the first reply line is read.
                    String line = reader.readLine();
                    if (line == null)
                        return;

                    JSONObject reply = new JSONObject(line);
                    // getString throws JSONException when deviceId is absent, which aborts the
                    // load; the other fields use optString and become "" when missing.
                    NetworkDevice device = new NetworkDevice(reply.getString("deviceId"));
                    device.user = reply.optString("user");
                    device.brand = reply.optString("brand");
                    device.model = reply.optString("model");
                    device.lastUsageTime = System.currentTimeMillis();
                    database.publish(device);

                    NetworkDevice.Connection connection = new NetworkDevice.Connection();
                    connection.ipAddress = ipAddress;
                    // Loads any stored row for this address so its adapterName is kept; the result
                    // is ignored, and a new address keeps a null adapterName.
                    database.reconstruct(connection);
                    // The address is reassigned to the answering device and stamped with the
                    // current time, whatever it pointed to before.
                    connection.deviceId = device.deviceId;
                    connection.lastCheckedDate = System.currentTimeMillis();
                    database.publish(connection);

                    if (listener != null)
                        listener.onDeviceRegistered(database, device, connection);
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Runs on every path, including the early return when no line arrives.
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
