/*
 * Background job that, once started, runs a pass every 10 seconds on the thread that called
 * onStartJob, until onStopJob sets jobCancelled. Each pass that finds an active network sends
 * queued offline chat messages from the "offline" ChatList and pending read receipts to SendMess.
 * It also starts the app's online updates for a logged-in session. When AppController reports file
 * transfer as enabled, the pass also publishes the local device and its interfaces to
 * AccessDatabase and starts a NetworkDeviceScanner scan. The scanner reports back through
 * onDeviceFound and onThreadsCompleted, which store each found device and broadcast the end of the
 * scan.
 */
package com.pridalin;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;

import com.pridalin.CV.SM;
import com.pridalin.FileTransfer.TrebleShot.config.AppConfig;
import com.pridalin.FileTransfer.TrebleShot.database.AccessDatabase;
import com.pridalin.FileTransfer.TrebleShot.object.NetworkDevice;
import com.pridalin.FileTransfer.TrebleShot.util.AddressedInterface;
import com.pridalin.FileTransfer.TrebleShot.util.AppUtils;
import com.pridalin.FileTransfer.TrebleShot.util.NetworkDeviceInfoLoader;
import com.pridalin.FileTransfer.TrebleShot.util.NetworkDeviceScanner;
import com.pridalin.FileTransfer.TrebleShot.util.NetworkUtils;
import com.pridalin.Service.SendMess;
import com.pridalin.database.ChatList;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class OreoService extends JobService implements
        NetworkDeviceScanner.ScannerHandler {
    /**
     * One static scanner is shared by every instance of the service and is handed out through
     * getDeviceScanner.
     */
    private static NetworkDeviceScanner mDeviceScanner = new NetworkDeviceScanner();
    public static final String ACTION_SCAN_DEVICES = "ralrivex.intent.action.SCAN_DEVICES";
    /**
     * ACTION_SCAN_STARTED is broadcast with one of STATUS_OK, STATUS_NO_NETWORK_INTERFACE or
     * SCANNER_NOT_AVAILABLE under EXTRA_SCAN_STATUS; ACTION_DEVICE_SCAN_COMPLETED carries no
     * extra.
     */
    public static final String ACTION_SCAN_STARTED = "ralrivex.intent.action.SCAN_STARTED";
    public static final String ACTION_DEVICE_SCAN_COMPLETED = "ralrivex.intent.action.DEVICE_SCAN_COMPLETED";
    public static final String EXTRA_SCAN_STATUS = "ralrivex.intent.extra.SCAN_STATUS";
    public static final String STATUS_OK = "ralrivex.intent.status.OK";
    public static final String STATUS_NO_NETWORK_INTERFACE = "ralrivex.intent.status.NO_NETWORK_INTERFACE";
    public static final String SCANNER_NOT_AVAILABLE = "ralrivex.intent.status.SCANNER_NOT_AVAILABLE";
    /**
     * isWorking is set to true in onStartJob and is not cleared anywhere in this class, so
     * onStopJob always asks for a reschedule.
     */
    boolean isWorking = false;
    /**
     * Read at the start of each pass; once it is true the runnable returns without reposting
     * itself, which ends the loop.
     */
    boolean jobCancelled = false;
    SM session;
    private AccessDatabase mDatabase;

    @Override
    public boolean onStartJob(JobParameters params) {
        isWorking = true;
        startWorkOnNewThread(params); // Services do NOT run on background threads

        // Returning true tells JobScheduler that work goes on after this method returns, so the
        // job stays active until jobFinished or onStopJob.
        return isWorking;
    }

    /**
     * Starts a loop on the main looper: first pass after 10 s, then again every 10 s, whether or
     * not a network was present, until the system stops the job.
     */
    private void startWorkOnNewThread(final JobParameters jobParameters) {
        session = new SM(this);
        // mDatabase is created here only when file transfer is enabled; startFileTransfer assigns
        // it again before any scan starts, so onDeviceFound always finds it set.
        if(((AppController)getApplication()).getIsFileTransfer()) {
            mDatabase = new AccessDatabase(getApplicationContext());
        }

        // A Handler built without a Looper binds to the calling thread's looper, which here is the
        // thread that ran onStartJob, so every pass runs on that thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (jobCancelled) {
                    return;
                }
                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null) {
                    doWork(jobParameters);
                }
                // The runnable reposts itself after both branches, so a pass with no network only
                // waits for the next try.
                handler.postDelayed(this, 10000); //user will check in 10 sec
            }
        }, 10000); //delay to initialize

    }

    private void doWork(JobParameters jobParameters) {
        // Besides the active-network check in run, the message flush also needs SM's own
        // NetWorkDetect to return non-null; the file-transfer step below does not.
        if(session.NetWorkDetect(null)!=null) {
            session = new SM(this);
            ChatList messList = new ChatList(this, "offline");
            String Message;
            String FixedName;
            // Columns are read by position: 0 is the message text, 1 the subject, 4 the fixed name
            // and 11 the id number. A change to the ChatList table layout must keep these indexes
            // in step.
            Cursor cursor = messList.getAllData();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Message  = cursor.getString(0);
                    FixedName  = cursor.getString(4);
                    Intent mServiceIntent = new Intent(this,SendMess.class);
                    mServiceIntent.putExtra("complete_mess",Message);
                    mServiceIntent.putExtra("subject",cursor.getString(1));
                    mServiceIntent.putExtra("id_no",cursor.getString(11));
                    mServiceIntent.putExtra("FixedName",FixedName);
                    mServiceIntent.putExtra("image_url","");
                    mServiceIntent.putExtra("callback",1);//1 send 2 read
                    // From Android 8.0 (API 26) the intent goes through session.SendMess; on older
                    // versions the service is started directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        session.SendMess(mServiceIntent);
                    } else {
                        startService(mServiceIntent);
                    }
                }
                cursor.close();

            }
            // The table is emptied once every row has been handed to SendMess; this also runs when
            // the cursor is null.
            messList.deleteAllData();

            SharedPreferences checkIt = getSharedPreferences("recenet_chat", Context.MODE_PRIVATE);
            String userNumbers = checkIt.getString("pendingTick", "");
            // The empty-string test stops "".split from producing one empty user. For example,
            // "111,222" sends two read intents, with ids taken from the "111staytuz" and
            // "222staytuz" preferences.
            if(!userNumbers.equals("")){
                String[] pendingNumbers = userNumbers.split(",");
                for (String user : pendingNumbers) {
                    SharedPreferences pending = getSharedPreferences(user + "staytuz", Context.MODE_PRIVATE);
                    String readId = pending.getString("idno", "");
                    Intent mServiceIntent = new Intent(this,SendMess.class);
                    mServiceIntent.putExtra("complete_mess",readId);
                    mServiceIntent.putExtra("subject","read");
                    mServiceIntent.putExtra("id_no","");
                    mServiceIntent.putExtra("FixedName",user);
                    mServiceIntent.putExtra("image_url","");
                    mServiceIntent.putExtra("callback",2);//1 send 2 read
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        session.SendMess(mServiceIntent);
                    } else {
                        startService(mServiceIntent);
                    }
                }
                // The pending list is cleared after all receipts are handed off, so the next pass
                // does not send them again.
                SharedPreferences.Editor editor = checkIt.edit();
                editor.putString("pendingTick", "");
                editor.apply();
            }

            // The online updates are started here only for a logged-in session while
            // onlineUpdatesStarted is false.
            if(session.isLoggedIn()&&!AppController.getInstance().onlineUpdatesStarted) {
                AppController.getInstance().startOnlineUpdates("OREOSERVICE");
            }

        }
        // The file-transfer step runs on every pass that reaches doWork, even when NetWorkDetect
        // returned null.
        if(((AppController)getApplication()).getIsFileTransfer()) {
            startFileTransfer();
        }
    }
    private void startFileTransfer() {
        String scannerStatus = "";

        if (mDeviceScanner.isScannerAvailable()) {
            // Interfaces listed in AppConfig.DEFAULT_DISABLED_INTERFACES are left out, and each
            // remaining interface is stored as a connection of the local device before the scan
            // starts.
            ArrayList<AddressedInterface> addressedInterfaces = NetworkUtils.getInterfaces(true, AppConfig.DEFAULT_DISABLED_INTERFACES);
            NetworkDevice localDevice = AppUtils.getLocalDevice(getApplicationContext());
            mDatabase = new AccessDatabase(getApplicationContext());
            mDatabase.publish(localDevice);

            for (AddressedInterface addressedInterface : addressedInterfaces) {
                NetworkDevice.Connection connection = new NetworkDevice.Connection(addressedInterface.getNetworkInterface().getDisplayName(), addressedInterface.getAssociatedAddress(), localDevice.deviceId, System.currentTimeMillis());
                mDatabase = new AccessDatabase(getApplicationContext());
                mDatabase.publish(connection);
            }

            // scan returning true gives STATUS_OK; false gives STATUS_NO_NETWORK_INTERFACE.
            scannerStatus = mDeviceScanner.scan(addressedInterfaces, this) ? STATUS_OK : STATUS_NO_NETWORK_INTERFACE;
        } else
            scannerStatus = SCANNER_NOT_AVAILABLE;

        // Each call broadcasts ACTION_SCAN_STARTED, including when the scanner is unavailable, so
        // listeners always learn the outcome.
        getApplicationContext().sendBroadcast(new Intent(ACTION_SCAN_STARTED).putExtra(EXTRA_SCAN_STATUS, scannerStatus));
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        jobCancelled = true;
        // jobFinished is called with the same flag that is returned, so both ask JobScheduler to
        // reschedule when isWorking is true.
        boolean needsReschedule = isWorking;
        // Reschedule the job for later when the conditions are right...
        jobFinished(params, needsReschedule);

        return needsReschedule;
    }
    @Override
    public void onDeviceFound(InetAddress address, NetworkInterface networkInterface) {
        // The device id is given as "-" with the found address; NetworkDeviceInfoLoader.load is
        // then called with that address and mDatabase.
        NetworkDevice.Connection connection = new NetworkDevice.Connection(networkInterface.getDisplayName(), address.getHostAddress(), "-", System.currentTimeMillis());
            mDatabase.publish(connection);
            NetworkDeviceInfoLoader.load(mDatabase, address.getHostAddress(), null);
    }
    @Override
    public void onThreadsCompleted() {
        getApplicationContext().sendBroadcast(new Intent(ACTION_DEVICE_SCAN_COMPLETED));
    }
    public static NetworkDeviceScanner getDeviceScanner() {
        return mDeviceScanner;
    }

}
