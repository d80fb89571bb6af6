/*
 * Turns each stored transfer device into one text row in a list. onCreate calls setIsFileTransfer
 * on the application object and binds mRows to the list through an ArrayAdapter. The broadcast
 * receiver is registered only between onResume and onPause, so broadcasts sent while the screen is
 * paused are missed. To make up for that, onResume refreshes once itself. Each refresh rereads the
 * whole device table, most recently seen first.
 */
package com.pridalin.FileTransfer.TrebleShot.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pridalin.AppController;
import com.pridalin.FileTransfer.TrebleShot.database.AccessDatabase;
import com.pridalin.FileTransfer.TrebleShot.object.NetworkDevice;
import com.pridalin.FileTransfer.TrebleShot.util.AppUtils;
import com.pridalin.OreoService;
import com.pridalin.R;

import java.util.ArrayList;

/**
 * File-transfer home: turns file transfer on, so OreoService's passes scan the local network, and
 * lists the devices found so far. The list refreshes when a scan starts or completes.
 */
public class HomeActivity extends AppCompatActivity {
    /**
     * Backing list of mAdapter; cleared and refilled in place on each refresh so the adapter keeps
     * the same list.
     */
    private final ArrayList<String> mRows = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    /**
     * Both registered actions trigger a full reread; the intent's contents are not used.
     */
    private final BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshDevices();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = findViewById(R.id.ft_home_toolbar);
        toolbar.setTitle("File Transfer");
        setSupportActionBar(toolbar);

        ((AppController) getApplication()).setIsFileTransfer();

        ListView listView = findViewById(R.id.ft_device_list);
        // The empty view is shown whenever mRows is empty.
        listView.setEmptyView(findViewById(R.id.ft_device_empty));
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mRows);
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(OreoService.ACTION_SCAN_STARTED);
        filter.addAction(OreoService.ACTION_DEVICE_SCAN_COMPLETED);
        // On API 33 and above the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(mScanReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mScanReceiver, filter);
        refreshDevices();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume; unregistering a receiver that is not registered
        // throws, so the two calls must stay paired.
        unregisterReceiver(mScanReceiver);
    }

    private void refreshDevices() {
        // Never null, because getLocalDevice creates and saves an id on first use.
        String localId = AppUtils.getLocalDevice(this).deviceId;
        AccessDatabase database = new AccessDatabase(this);
        ArrayList<NetworkDevice> devices = database.getDevices();
        // Closed right after reading, since the device list is already fully built.
        database.close();

        mRows.clear();
        for (NetworkDevice device : devices) {
            // Produces "user (brand model)"; a null field prints as "null".
            String row = device.user + " (" + device.brand + " " + device.model + ")";
            if (localId.equals(device.deviceId))
                row += " - this device";
            mRows.add(row);
        }
        mAdapter.notifyDataSetChanged();
    }
}
