/*
 * The application object, created once per process, holds shared chat and notification state and
 * reaches its Firebase Realtime Database node under users/<email>. When the process comes to the
 * foreground with a logged-in session, a single-thread scheduled executor writes an "online" time
 * for this user every five seconds, and it is stopped when the process goes to the background.
 * setLogedFunc attaches two listeners, once per process. One listens on .info/connected and, on
 * each reconnect, flushes queued offline messages and pending read receipts. The other
 * (realTimeChat) mirrors this user's node into SharedPreferences and passes each queued real_time
 * message to handleMessage, which stores it via run_method, broadcasts local "PridalinMessage"
 * intents and raises notifications through display_notification or showNotification.
 */
package com.pridalin;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.util.Log;
import android.util.Pair;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.NotificationTarget;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pridalin.CV.Constants;
import com.pridalin.CV.FeedList;
import com.pridalin.CV.SM;
import com.pridalin.Noti.NotificationHelper;
import com.pridalin.Service.DownloadService;
import com.pridalin.Service.SendMess;
import com.pridalin.Service.TimeService;
import com.pridalin.database.ChatList;
import com.pridalin.incognitoChat.activity.ChatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AppController extends Application implements LifecycleObserver {
    /**
     * Log tag; it is also concatenated into the caller label passed to startOnlineUpdates from
     * onAppForegrounded.
     */
    public static final String TAG = AppController.class
            .getSimpleName();
    private static final String userid = "id";
    /**
     * Created in onCreate; nearly every method here reads it, so none of them may run before
     * onCreate has finished.
     */
    SM session;
    /**
     * Assigned in onCreate, so getInstance returns null until the application object has been
     * created.
     */
    private static AppController mInstance;
    /**
     * Reused for every write in the reconnect flush; after the flush it points at the last
     * real_time entry written.
     */
    DatabaseReference refData;
    /**
     * Chat id and time pair set through setUserTym. readMessage compares its second value with
     * session.getTimes() to choose between a direct database write and the SendMess service; with
     * the initial 0 the service path is taken whenever getTimes() is positive.
     */
    Pair<String, Integer> activeChat = new Pair<>("", 0);
    public String event = "";
    private ServiceConnection mConnection;
    private MyAidl mServiceBinder;
    /**
     * Id of the chat the user has open, set through setUserNames. handleMessage and readMessage
     * compare it with each sender id to decide between a notification and an in-chat broadcast.
     */
    public String openChatId = "xmen";
    ArrayList<FeedList> messages;
    /**
     * Lazily built by getProxy and then reused for the rest of the process.
     */
    private HttpProxyCacheServer proxy;
    /**
     * While false, a device_id mismatch in realTimeChat logs the user out. Setting it to true
     * skips that check.
     */
    public Boolean firstLog = false;
    private FirebaseDatabase mFirebaseInstance;
    private DatabaseReference mFirebaseDatabase;
    /**
     * Value of the "Notification" setting, which handleMessage stores on every message it accepts.
     * display_notification reads it without a null check to choose a sound, so handleMessage must
     * have set it before any notification is built.
     */
    String Notif;
    /**
     * imagePath and tableName hold the values from the last file message handled. offList is a
     * comma-terminated id list from the offline node. viral_name is the last sender's display name
     * and serves as a fallback notification title.
     */
    String imagePath, offList = "", notificationTitle, CallTo, tableName, viral_name;
    public boolean isFileTransfer = false, isChat = false, onlineUpdatesStarted = false, isNetwork = false;
    public String NetStatus = "Not connected", lastLogin = " ", potoList = "";
    public boolean isForeground;
    /**
     * Non-null only while a heartbeat is scheduled. startOnlineUpdates replaces it, and
     * onAppBackgrounded shuts it down and clears it.
     */
    private ScheduledExecutorService scheduleTaskExecutor = null;
    int heartbeatSeconds = 0;
    /**
     * Android vibration pattern: wait 0 ms, vibrate for 100 ms, pause for 200 ms, vibrate for 300
     * ms.
     */
    long[] vibrate = new long[]{0, 100, 200, 300};
    Calendar c = Calendar.getInstance();
    Uri sound = null;
    /**
     * "HH:mm aa" gives 24-hour hours followed by an AM/PM marker, for example "14:05 PM".
     */
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm aa", Locale.US);
    /**
     * Formatted once at construction. display_notification reformats it before each notification,
     * and showNotification shows whatever value that left.
     */
    String strDate = sdf.format(c.getTime());
    String notificationText;
    /**
     * Default avatar decoded by display_notification. It is kept in a field because
     * showNotification reads it on API 26+.
     */
    Bitmap myBitmap;
    RequestOptions requestOptions;
    /**
     * Kept in a field so that the main-thread runnable posted by display_notification can hand it
     * to Glide.
     */
    NotificationTarget notificationTarget;
    /**
     * Chat table of the sender handled most recently. handleMessage assigns it before calling
     * run_method, which inserts into it.
     */
    ChatList chatList;

    /**
     * Guards setLogedFunc so that the connection listener and the realTimeChat listener are each
     * attached only once per process.
     */
    private Boolean listenersAdded = false;

    /**
     * MultiDex.install must run here, before onCreate, so that classes stored in secondary dex
     * files can be loaded.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * The order matters. session and mInstance are set first because the lifecycle callbacks and
     * the other methods use them, and Firebase is initialised before the database instance is
     * configured.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        session = new SM(this);
        mInstance = this;
        FirebaseApp.initializeApp(this);
        // Disk persistence must be switched on before any other use of this FirebaseDatabase
        // instance, otherwise the call throws; that is why it follows initializeApp directly.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        // ProcessLifecycleOwner reports the visibility of the whole process rather than of one
        // activity. ON_STOP arrives with a short delay after the last activity stops, so rotations
        // do not stop the heartbeat.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        mFirebaseInstance = FirebaseDatabase.getInstance();
        // Root "users" reference that the heartbeat task writes under.
        mFirebaseDatabase = mFirebaseInstance.getReference("users");
    }

    /**
     * Stops the heartbeat. shutdownNow interrupts a write that is in progress, and clearing the
     * field makes the next start build a fresh executor. onlineUpdatesStarted is not reset here.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        isForeground = false;
        if (scheduleTaskExecutor != null) {
            scheduleTaskExecutor.shutdownNow();
        }
        scheduleTaskExecutor = null;
    }

    /**
     * Resumes the heartbeat on each return to the foreground, but only for a logged-in session.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        isForeground = true;
        if (session.isLoggedIn()) startOnlineUpdates(TAG + "1");
    }

    /**
     * Starts the heartbeat. The caller argument only labels the call and is not read inside. The
     * task runs immediately (delay 0) and then every heartbeatSeconds. Each run writes
     * session.getTimes() + 5 as a string, so a time of 1000 is stored as "1005".
     */
    public void startOnlineUpdates(String caller) {
        onlineUpdatesStarted = true;
        final SharedPreferences new_pref = getSharedPreferences("settings", MODE_PRIVATE);
        heartbeatSeconds = 5;
        final Runnable runnableCode = new Runnable() {
            @Override
            public void run() {
                // Writes only when a network is detected and the "Offline" setting in "settings"
                // is still "off". Otherwise the task shuts its own executor down, so the heartbeat
                // stays stopped until startOnlineUpdates is called again.
                if (session.NetWorkDetect(null) != null && new_pref.getString("Offline", "off").equals("off"))
                    mFirebaseDatabase.child(session.geParams("email")).child("for_others").
                            child("online").setValue((session.getTimes() + 5) + "");
                else scheduleTaskExecutor.shutdownNow();
            }
        };
        // Replacing the executor keeps at most one heartbeat running, even though
        // onAppForegrounded and the reconnect listener can both call this method.
        if (scheduleTaskExecutor != null) {
            scheduleTaskExecutor.shutdownNow();
        }
        scheduleTaskExecutor = Executors.newScheduledThreadPool(1);
        // With scheduleAtFixedRate, an exception thrown by the runnable cancels all later runs
        // without any report.
        scheduleTaskExecutor.scheduleAtFixedRate(runnableCode, 0, heartbeatSeconds, TimeUnit.SECONDS);
    }

    /**
     * The context's application context must be an AppController, or the cast throws. The first
     * call builds the proxy and later calls return the same one.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        AppController app = (AppController) context.getApplicationContext();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    /**
     * The cache is limited to 10 files and to 1024 * 1024 * 1024 = 1,073,741,824 bytes, whichever
     * limit is reached first.
     */
    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheFilesCount(10)
                .maxCacheSize(1024 * 1024 * 1024)
                .build();
    }

    /**
     * Calls setLogedFunc, which does nothing beyond its login check once the listeners are
     * attached, and then starts background work. On API 24+ it schedules job id 5 for OreoService,
     * needing any network; scheduling the same id again replaces the earlier job. On older
     * versions it starts TimeService unless session reports it as running.
     */
    public void StartApp() {
        setLogedFunc();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo jobInfo = new JobInfo.Builder(
                    5, new ComponentName(this, OreoService.class)
            )
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build();
            scheduler.schedule(jobInfo);
        } else {
            if (!session.isMyServiceRunning(this, TimeService.class)) {
                startService(new Intent(this, TimeService.class));
            }
        }
    }

    /**
     * Keeps the caller's list reference; getMessages returns that same list.
     */
    public void setMessages(ArrayList<FeedList> messages) {
        this.messages = messages;
    }

    public ArrayList<FeedList> getMessages() {
        return messages;
    }

    /**
     * Runs only for a logged-in session. The reconnect listener calls StartApp, which calls this
     * method again, and the listenersAdded flag keeps that call from attaching a second pair of
     * listeners.
     */
    public void setLogedFunc() {
        if (session.isLoggedIn()) {
            CallTo = session.geParams("email");
            try {
                if (!areListenersAdded()) {
                    // The flag is set before the listeners are added, so it stays set even if
                    // adding a listener throws, and later calls will not retry.
                    setListenersAdded();
                    Context appContext = this;
                    // .info/connected is a client-side location that reports the connection state.
                    // It fires true on every (re)connect and false on every disconnect.
                    FirebaseDatabase.getInstance().getReference(".info/connected")
                            .addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // The snapshot value is unboxed to a primitive boolean.
                                    boolean connected = dataSnapshot.getValue(Boolean.class);
                                    if (connected) {
                                        isNetwork = true;
                                        NetStatus = "connected";
                                        // Local broadcast with net=1 telling listeners that the
                                        // connection is back.
                                        Intent intent = new Intent("SA_Activity");
                                        intent.putExtra("net", 1);
                                        LocalBroadcastManager.getInstance(AppController.this).sendBroadcast(intent);
                                        // Messages queued while offline. From the way they are
                                        // used, column 0 is the text, 1 the subject, 4 the
                                        // recipient id, 5 is not read, and 11 the message id.
                                        ChatList current_chat = new ChatList(appContext, "offline");
                                        Cursor data_message = current_chat.getAllData();
                                        if (data_message != null) {
                                            while (data_message.moveToNext()) {
                                                try {
                                                    // The queued message id is reused as the id_no and
                                                    // as the key of the real_time entry, so the receiver
                                                    // sees the same id that the local chat table holds.
                                                    String recID = data_message.getString(11);
                                                    JSONObject jsonObject = new JSONObject();
                                                    jsonObject.put("complete_mess", data_message.getString(0));
                                                    jsonObject.put("image_url", "");
                                                    jsonObject.put("subject", data_message.getString(1));
                                                    jsonObject.put("id_no", recID);
                                                    jsonObject.put("time", session.Ctime());
                                                    jsonObject.put("extraStr", session.geParams("name"));
                                                    jsonObject.put("file_size", "");
                                                    jsonObject.put("bmpstring", "");
                                                    jsonObject.put("viral_name", session.geParams("name"));
                                                    jsonObject.put("a", "");
                                                    jsonObject.put("sender_id", session.geParams("email"));
                                                    // Writes to
                                                    // users/<recipient>/for_myself/real_time/<my
                                                    // email>/<id>, which is the path the recipient's
                                                    // realTimeChat listener reads and then removes.
                                                    refData = FirebaseDatabase.getInstance().getReference("users").child(data_message.getString(4)).child("for_myself").child("real_time").child(session.geParams("email")).child(recID);
                                                    HashMap<String, String> postValues = new HashMap<>();
                                                    postValues.put("id", data_message.getString(4));
                                                    postValues.put("message", jsonObject.toString());
                                                    refData.setValue(postValues);
                                                    HashMap<String, String> postValue = new HashMap<>();
                                                    postValue.put("id", data_message.getString(4));
                                                    postValue.put("message", System.currentTimeMillis() + "");
                                                    // send_activity is overwritten on each row, so after
                                                    // the flush only the last recipient and time remain.
                                                    FirebaseDatabase.getInstance().getReference("users").child(session.geParams("email")).child("send_activity").setValue(postValue);
                                                    // The recipient's chat table name is "c" plus the id
                                                    // without "+"; for example "+123" becomes "c123".
                                                    String str = "c" + data_message.getString(4).replace("+", "");
                                                    ChatList chatList = new ChatList(AppController.this, str);
                                                    Cursor res1 = chatList.getData(recID);
                                                    String checkString;
                                                    // The do-while leaves checkString set to column 5 of
                                                    // the last row that matches recID.
                                                    if (res1.moveToFirst()) {
                                                        do {
                                                            checkString = res1.getString(5);
                                                        } while (res1.moveToNext());
                                                        // A purely numeric status is replaced with
                                                        // "<id>first_check", for example "42" becomes
                                                        // "42first_check".
                                                        if (ChatList.isNumeric(checkString))
                                                            chatList.updateFirstCheck(recID, recID + "first_check");
                                                        // Unless the status already contains both "read" and
                                                        // "on", data_num 12 is broadcast with the message id
                                                        // and the recipient.
                                                        if (!(checkString.contains("read") && checkString.contains("on"))) {
                                                            Intent intents = new Intent("PridalinMessage");
                                                            intents.putExtra("data_num", 12);
                                                            intents.putExtra("lackmyData", recID);
                                                            intents.putExtra("userid", data_message.getString(4));
                                                            LocalBroadcastManager.getInstance(AppController.this).sendBroadcast(intents);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    // A failure on one row is logged and the loop moves
                                                    // on to the next row.
                                                    session.showLog("regain connection " + e.getMessage());
                                                }
                                            }
                                            data_message.close();
                                        }
                                        // Every queued row is deleted after the loop, including
                                        // rows whose send threw.
                                        current_chat.deleteAllData();
                                        // pendingTick is a comma-separated list of chat ids. For
                                        // each id, the "<id>staytuz" preferences hold the "idno"
                                        // list that readMessage built while that chat was not
                                        // open.
                                        SharedPreferences prefs = appContext.getSharedPreferences("recenet_chat", MODE_PRIVATE);
                                        String pend_tick = prefs.getString("pendingTick", "");
                                        if (!pend_tick.equals("")) {
                                            for (String temp : pend_tick.split(",")) {
                                                SharedPreferences pref = appContext.getSharedPreferences(temp + "staytuz", MODE_PRIVATE);
                                                String time_id = pref.getString("idno", "");
                                                try {
                                                    // The receipt's id_no is the current session time,
                                                    // so each receipt gets its own real_time key.
                                                    String str = session.getTimes() + "";
                                                    JSONObject jsonObject = new JSONObject();
                                                    jsonObject.put("complete_mess", time_id);
                                                    jsonObject.put("image_url", "");
                                                    // The subject "read" makes the receiver's
                                                    // handleMessage mark every id in complete_mess as
                                                    // read.
                                                    jsonObject.put("subject", "read");
                                                    jsonObject.put("id_no", str);
                                                    jsonObject.put("time", session.Ctime());
                                                    jsonObject.put("extraStr", session.geParams("name"));
                                                    jsonObject.put("file_size", "");
                                                    jsonObject.put("bmpstring", "");
                                                    jsonObject.put("viral_name", session.geParams("name"));
                                                    jsonObject.put("a", "");
                                                    jsonObject.put("sender_id", session.geParams("email"));
                                                    refData = FirebaseDatabase.getInstance().getReference("users").child(temp).child("for_myself").child("real_time").child(session.geParams("email")).child(str);
                                                    HashMap<String, String> postValues = new HashMap<>();
                                                    postValues.put("id", temp);
                                                    postValues.put("message", jsonObject.toString());
                                                    refData.setValue(postValues);
                                                    HashMap<String, String> postValue = new HashMap<>();
                                                    postValue.put("id", temp);
                                                    postValue.put("message", System.currentTimeMillis() + "");
                                                    FirebaseDatabase.getInstance().getReference("users").child(session.geParams("email")).child("send_activity").setValue(postValue);
                                                    SharedPreferences.Editor edit = prefs.edit();
                                                    // pendingTick is cleared on the first id that
                                                    // reaches this point. The loop keeps going over the
                                                    // array it has already split.
                                                    edit.putString("pendingTick", "");
                                                    edit.apply();
                                                } catch (Exception f) {
                                                    session.showLog("pendtick error " + f.getMessage());
                                                }
                                            }
                                        }
                                        // On API 24+, each reconnect restarts the heartbeat and
                                        // reschedules the job through StartApp.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            if (session.isLoggedIn())
                                                AppController.getInstance().startOnlineUpdates("AppCont2");
                                            AppController.getInstance().StartApp();
                                        }
                                    } else {
                                        // A disconnect only updates the status fields; no
                                        // broadcast is sent.
                                        isNetwork = false;
                                        NetStatus = "Not connected";
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError error) {
                                    NetStatus = "Not connected";
                                    session.showLog("Listener was cancelled");
                                }
                            });
                    // Attached inside the same guard, so the for_myself listener is also added
                    // only once.
                    realTimeChat();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Listens on users/<email>/for_myself and receives the whole subtree on every change. Handled
     * incognito and real_time entries are removed, and each removal fires this listener again with
     * a smaller snapshot.
     */
    public void realTimeChat() {
        final FirebaseDatabase mFirebaseInstance = FirebaseDatabase.getInstance();
        mFirebaseInstance.getReference("users").child(session.geParams("email")).child("for_myself").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final DataSnapshot snapshotSet = dataSnapshot.child(Constants.follow);
                // The stored device_id differs from this device's ANDROID_ID and firstLog is
                // false, so the user is logged out. The login fields are blanked, session memory
                // is cleared and TAC is opened with "register".
                if (dataSnapshot.child(Constants.device_id).exists() && !("" + dataSnapshot.child(Constants.device_id).getValue()).equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)) && !firstLog) {
                    SharedPreferences prefs = getSharedPreferences(
                            SM.PREF_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("IsLoggedIn", false);
                    editor.putString("name", "");
                    editor.putString("email", "");
                    editor.putString("country_code", "");
                    editor.putString("image_url", "");
                    editor.putString("Status", "");
                    editor.putString("like", "");
                    editor.putString("phone_number", "");
                    editor.apply();
                    session.clearMemory();
                    Intent intent = new Intent(AppController.this, TAC.class);
                    intent.putExtra("subject", "register");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // setFlags replaces the CLEAR_TOP added just before it, leaving only NEW_TASK,
                    // which is required to start an activity from the application context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    // Each u_dp child maps an id to a photo URL, which is stored in "<id>info".
                    // Keys are prepended, so children A then B give "B,A,". potoList is not reset
                    // here, so it grows across events.
                    for (DataSnapshot snapshot : dataSnapshot.child(Constants.u_dp).getChildren()) {
                        potoList = snapshot.getKey() + "," + potoList;
                        SharedPreferences pref = getSharedPreferences(
                                snapshot.getKey() + "info", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("photo", (String) snapshot.getValue());
                        editor.apply();
                    }

                    // "yourStringName" and the recent "username" list are comma-terminated id
                    // lists. Blocked ids are removed by matching "<id>,".
                    SharedPreferences pref_block = getSharedPreferences("loginDetail", MODE_PRIVATE);
                    String blocked_name = pref_block.getString("yourStringName", "");
                    SharedPreferences prefs = getSharedPreferences("recenet_chat", MODE_PRIVATE);
                    String user_list = prefs.getString("username", "");

                    String block_number = "";
                    // block_number is rebuilt from scratch on every event, so it is saved as ""
                    // when blocked_by is missing.
                    if (dataSnapshot.child(Constants.blocked_by).exists()) {
                        for (DataSnapshot ds : dataSnapshot.child(Constants.blocked_by).getChildren()) {
                            block_number = ds.getKey() + "," + block_number;
                            blocked_name = blocked_name.replace(ds.getKey() + ",", "");
                            user_list = user_list.replace(ds.getKey() + ",", "");
                            // data_num 13 is broadcast for each id that has blocked this user.
                            Intent intent = new Intent("PridalinMessage");
                            intent.putExtra("data_num", 13);
                            intent.putExtra("userid", ds.getKey());
                            LocalBroadcastManager.getInstance(AppController.this).sendBroadcast(intent);
                        }
                    }
                    SharedPreferences.Editor edt = pref_block.edit();
                    edt.putString("block_number", block_number);
                    edt.putString("yourStringName", blocked_name);
                    edt.apply();

                    SharedPreferences.Editor edt1 = prefs.edit();
                    edt1.putString("username", user_list);
                    edt1.apply();

                    // offList is only replaced when the offline node exists; otherwise the
                    // previous list is kept.
                    if (dataSnapshot.child(Constants.offline).exists()) {
                        String offline_people = "";
                        for (DataSnapshot ds : dataSnapshot.child(Constants.offline).getChildren())
                            offline_people = ds.getKey() + "," + offline_people;
                        AppController.getInstance().setoffList(offline_people);
                    }

                    // A value of 1 raises the ACCEPT/DISMISS notification; any other integer is
                    // broadcast as "notific". The whole incognito node is then removed, so each
                    // request is handled once.
                    if (dataSnapshot.child(Constants.incognito).exists()) {
                        for (DataSnapshot ds : dataSnapshot.child(Constants.incognito).getChildren()) {
                            if (Integer.parseInt("" + ds.getValue()) == 1)
                                showNotification(ds.getKey() + "");
                            else {
                                Intent intent = new Intent("notific");
                                intent.putExtra("userid", ds.getKey() + "");
                                LocalBroadcastManager.getInstance(AppController.this).sendBroadcast(intent);
                            }
                        }
                        mFirebaseInstance.getReference("users").child(session.geParams("email")).child("for_myself").child(Constants.incognito).removeValue();
                    }

                    if (dataSnapshot.child(Constants.notification).exists())
                        SA.setNotiBack((int) dataSnapshot.child(Constants.notification).getChildrenCount(), AppController.this);

                    // follower and following are only written when the follow node exists. like is
                    // always written and becomes "" when dp_likes is missing. One apply commits
                    // all three.
                    SharedPreferences sessionPrefs = getSharedPreferences(SM.PREF_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor edt2 = sessionPrefs.edit();
                    if (snapshotSet.exists()) {
                        DataSnapshot follower = snapshotSet.child(Constants.follower);
                        DataSnapshot following = snapshotSet.child(Constants.following);
                        String follower_string = "";
                        for (DataSnapshot snapshot : follower.getChildren())
                            follower_string = snapshot.getKey() + "," + follower_string;
                        String following_string = "";
                        for (DataSnapshot snapshot : following.getChildren())
                            following_string = snapshot.getKey() + "," + following_string;
                        edt2.putString("follower", follower_string);
                        edt2.putString("following", following_string);
                    }
                    String like_string = "";
                    if (dataSnapshot.child(Constants.dp_likes).exists()) {
                        for (DataSnapshot ds : dataSnapshot.child(Constants.dp_likes).getChildren())
                            like_string = ds.getKey() + "," + like_string;
                    }
                    edt2.putString("like", like_string);
                    edt2.apply();
                    // Broadcast net=0 so listeners reload follow and like data.
                    if (snapshotSet.exists() || dataSnapshot.child(Constants.dp_likes).exists()) {
                        Intent intent = new Intent("SA_Activity");
                        intent.putExtra("net", 0);
                        LocalBroadcastManager.getInstance(AppController.this).sendBroadcast(intent);
                    }

                    // real_time children are keyed by sender, and then by message id, and each
                    // message holds a JSON string. A non-empty "a" is parsed as a long and passed,
                    // together with complete_mess, to NotificationHelper instead of handleMessage.
                    final DataSnapshot realSnapshot = dataSnapshot.child("real_time");
                    if (realSnapshot.exists())
                        for (final DataSnapshot maindata : realSnapshot.getChildren()) {
                            try {
                                for (final DataSnapshot innerdata : maindata.getChildren()) {
                                    String s = innerdata.child("message").getValue().toString();
                                    JSONObject jsonObject = new JSONObject(s);
                                    if (!jsonObject.getString("a").equals("")) {
                                        NotificationHelper.scheduleRepeatingRTCNotification1(AppController.this, Long.parseLong(jsonObject.getString("a")), jsonObject.getString("complete_mess"));
                                        NotificationHelper.enableBootReceiver(AppController.this);
                                    } else {
                                        handleMessage(s);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                session.showLog("main error " + e.getMessage());
                            }
                            // The sender's whole node is removed after its loop, even if one of
                            // its messages threw, so failed entries are not retried.
                            mFirebaseInstance.getReference("users").child(session.geParams("email")).child("for_myself").child("real_time").child("" + maindata.getKey()).removeValue();
                        }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /**
     * Every message must carry subject, sender_id, viral_name, complete_mess, image_url, id_no,
     * time, extraStr, file_size and bmpstring. getString throws on a missing key, and the outer
     * catch then logs the error and drops the message.
     */
    public void handleMessage(String messages) {
        try {
            if (session.isLoggedIn()) {
                JSONObject mainObject = new JSONObject(messages);
                String subject = mainObject.getString("subject");
                SharedPreferences pref = getSharedPreferences("loginDetail", MODE_PRIVATE);
                String blockedIds = pref.getString("phone_number", "");
                if (subject != null && !subject.equals("")) {
                    String sender_id = mainObject.getString("sender_id");
                    viral_name = mainObject.getString("viral_name");
                    String openChat = AppController.getInstance().getUserNames();
                    // Sets the shared chatList to the sender's table ("c" plus the id without
                    // "+"), which run_method and the status updates below write to.
                    tableName = "c" + sender_id.replace("+", "");
                    chatList = new ChatList(this, tableName);
                    chatList.getAllData();
                    // Senders listed as "<id>," in the loginDetail "phone_number" list are ignored
                    // unless the subject is "unblock".
                    if (!blockedIds.contains(sender_id + ",") || subject.equals("unblock")) {
                        SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
                        String complete_mess = mainObject.getString("complete_mess");
                        // Strips only the two exact gray and black font tags and their closing
                        // tags; for example <font color ="#808080">Hi</font> becomes "Hi".
                        String extra_string = complete_mess.replace("<font color =\"#808080\">", "").replace("<font color =\"#000000\">", "").replace("</font>", "");
                        String image_url = mainObject.getString("image_url");
                        String id_no = mainObject.getString("id_no");
                        String msg_time = mainObject.getString("time");
                        try {
                            // For senders whose id starts with "+", the sender's latest display
                            // name is cached in "<id>info".
                            if (mainObject.getString("viral_name") != null && sender_id.startsWith("+")) {
                                SharedPreferences senderPrefs = getSharedPreferences(sender_id + "info", MODE_PRIVATE);
                                SharedPreferences.Editor edt = senderPrefs.edit();
                                edt.putString("name", mainObject.getString("viral_name"));
                                edt.apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Notif = prefs.getString("Notification", "on");

                        String extras, fileSize, bitmap;

                        if (!mainObject.getString("extraStr").equals(""))
                            extras = mainObject.getString("extraStr");
                        else extras = "";
                        if (!mainObject.getString("file_size").equals(""))
                            fileSize = mainObject.getString("file_size");
                        else fileSize = "";
                        if (!mainObject.getString("bmpstring").equals(""))
                            bitmap = mainObject.getString("bmpstring");
                        else bitmap = "000";
                        switch (subject) {
                            case "Text":
                            case "Contact":
                            case "Sticker":
                            case "Photos":
                                // Builds the full image URL from SM.urls. The notification uses it
                                // as imagesUrl.
                                String openImage = SM.urls + "images/" + image_url;
                                // For ids starting with "+", the delivery or read receipt is sent
                                // at once.
                                if (sender_id.startsWith("+")) readMessage(id_no, sender_id);
                                String messageBody = extra_string.trim();
                                // When the screen is off or the app is in the background, a
                                // notification is always shown.
                                if (!session.screenStatus() || session.isApplicationBroughtToBackground()) {
                                    session.showLog("0");
                                    display_notification(messageBody, openImage, sender_id, subject, "", extras);
                                } else {
                                    session.showLog(openChat + "--" + sender_id);
                                    session.showLog(session.getCurrentTopActivity());
                                    // The three-part test reduces to "not (this sender's chat is
                                    // open and MessageActivity is on top)", so a notification
                                    // appears unless the user is already looking at this chat.
                                    if (!openChat.equals(sender_id) || !session.getCurrentTopActivity().equals("com.pridalin.MessageActivity") || (session.getCurrentTopActivity().equals("com.pridalin.MessageActivity") && !openChat.equals(sender_id))) {
                                        session.showLog("1");
                                        display_notification(messageBody, openImage, sender_id, subject, "", extras);
                                    } else {
                                        session.showLog("2");
                                        // When the chat is open, data_num 4 is broadcast instead
                                        // so that the open chat refreshes itself.
                                        Intent intent = new Intent("PridalinMessage");
                                        intent.putExtra("data_num", 4);
                                        intent.putExtra("userid", sender_id);
                                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                                        if (Notif.equals("on") && subject.equals("Kick")) {
                                            try {
                                                Uri uri = Uri.parse("android.resource://com.pridalin/" + R.raw.kick_il);
                                                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), uri);
                                                r.play();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                // "setting" is a different preferences file from the "settings"
                                // file read above. Its hideList holds comma-terminated hidden ids.
                                SharedPreferences pref1 = getSharedPreferences("setting", MODE_PRIVATE);
                                String arrayList = pref1.getString("hideList", "");
                                if (!arrayList.contains(sender_id + ",")) {
                                    session.save_Recent(sender_id, this);
                                }
                                session.notifyAllAct("AddNew", sender_id);
                                // The trimmed text is passed both as the message and as its title,
                                // and the result is stored and broadcast by run_method.
                                run_method(messageBody, subject, sender_id, messageBody, "", msg_time, extras, fileSize, bitmap, id_no);//add message to chatbox
                                break;
                            case "Kick":
                                String extra = extra_string.trim();
                                KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                                // Kick notifies when the keyguard is locked or the app is in the
                                // background. Otherwise, if the sender's chat is open, it
                                // broadcasts data_num 11 and plays the kick sound when
                                // notifications are on.
                                if (mKeyguardManager.inKeyguardRestrictedInputMode() || session.isApplicationBroughtToBackground()) {
                                    display_notification(extra, image_url, sender_id, subject, "", extras);
                                } else {
                                    if (!openChat.equals(sender_id) || !session.getCurrentTopActivity().equals("com.pridalin.MessageActivity") || (session.getCurrentTopActivity().equals("com.pridalin.MessageActivity") && !openChat.equals(sender_id))) {
                                        display_notification(extra, image_url, sender_id, subject, "", extras);
                                    } else {
                                        Intent intent = new Intent("PridalinMessage");
                                        intent.putExtra("data_num", 11);
                                        intent.putExtra("userid", sender_id);
                                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                                        if (Notif.equals("on") && subject.equals("Kick")) {
                                            try {
                                                Uri uri = Uri.parse("android.resource://com.pridalin/" + R.raw.kick_il);
                                                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), uri);
                                                r.play();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                break;
                            case "emotions":
                                // Stores the reaction against the message id, and data_num 8 lets
                                // an open chat redraw it.
                                chatList.updateEmotions(id_no, extra_string);
                                Intent intent = new Intent("PridalinMessage");
                                intent.putExtra("data_num", 8);
                                intent.putExtra("userid", sender_id);
                                intent.putExtra("dates_num", extra_string);
                                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                                if (!session.screenStatus() || session.isApplicationBroughtToBackground()) {
                                    String photo = getSharedPreferences(sender_id + "info", MODE_PRIVATE).getString("photo", "");
                                    // The subject "report" gives this notification its own id and
                                    // no unread counter.
                                    display_notification(session.getNames(sender_id) + " reacted on your message", photo, sender_id, "report", "", extras);
                                }
                                break;
                            default:
                                // The sender id and the file name after the last "/" become path
                                // segments under the user's folder. Either one being "." or ".."
                                // or containing "/" drops the message; for example ".../a/b.jpg"
                                // yields "b.jpg", which is accepted.
                                if (!isPathSegment(sender_id) || !isPathSegment(extra_string.substring(extra_string.lastIndexOf("/") + 1)))
                                    break;
                                // The "!" prefix plus the file size is appended to the time by
                                // run_method.
                                String temp_Num = "!" + fileSize;
                                if (sender_id.startsWith("+")) readMessage(id_no, sender_id);
                                if (session.screenStatus() && !session.isApplicationBroughtToBackground()) {
                                    // Notifies when another chat or no chat is open, when this
                                    // chat is open but MessageActivity is not on top, or when it
                                    // is on top but Constants.apprunning is false.
                                    if (!openChat.equals(sender_id) || openChat.equals("") || (!session.getCurrentTopActivity().equals("com.pridalin.MessageActivity") && openChat.equals(sender_id)) || session.getCurrentTopActivity().equals("com.pridalin.MessageActivity") && openChat.equals(sender_id) && !(Constants.apprunning)) {
                                        display_notification(extra_string + "", image_url, sender_id, subject, "", extras);
                                    }
                                } else {
                                    display_notification(extra_string + "", image_url, sender_id, subject, "", extras);
                                }
                                // Local target path is the sender's folder plus the file name.
                                // createFile makes the folder before the download can write into
                                // it.
                                imagePath = session.userFile(sender_id) + "/" + extra_string.substring(extra_string.lastIndexOf("/") + 1);
                                session.createFile(session.userFile(sender_id));
                                // id_no + 2 is string concatenation, so id "17" is stored as "172"
                                // and not as 19.
                                run_method(imagePath, subject.trim(), sender_id, imagePath, extra_string, msg_time, extras, temp_Num, bitmap, id_no + 2);//add message to chatbox
                                SharedPreferences pref2 = getSharedPreferences("setting", MODE_PRIVATE);
                                String arrayList1 = pref2.getString("hideList", "");
                                if (!arrayList1.contains(sender_id + ",")) {
                                    session.save_Recent(sender_id, this);
                                }
                                if (session.getCurrentTopActivity().equals("com.pridalin.SA"))
                                    session.notifyAllAct("AddNew", sender_id);
                                // When the "auto" setting is "off", DownloadService fetches the
                                // file to imagePath. Location messages are never downloaded.
                                if (prefs.getString("auto", "off").equals("off") && !subject.equals("Location")) {
                                    Intent download = new Intent(this, DownloadService.class);
                                    download.putExtra("complete_mess", extra_string);
                                    download.putExtra("filName", imagePath);
                                    download.putExtra("FixedName", sender_id);
                                    startService(download);
                                }
                                break;
                            case "read":
                                // complete_mess is a comma-separated list of ids; for example
                                // "a1,a2" gives two data_num 1 broadcasts and two rows marked
                                // "read".
                                String[] separated = extra_string.split(",");
                                Log.e("updateFirstCheck: ", extra_string);
                                for (String item : separated) {
                                    Intent intent1 = new Intent("PridalinMessage");
                                    intent1.putExtra("data_num", 1);
                                    intent1.putExtra("dates_num", item);
                                    intent1.putExtra("userid", sender_id);
                                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
                                    chatList.updateFirstCheck(item, "read");
                                }
                                if (session.getCurrentTopActivity().equals("com.pridalin.SA"))
                                    session.notifyAllAct("Update", sender_id);


                                // The read notification appears only when the screen is off or the
                                // app is in the background, and only when the "delivery" setting
                                // is "off".
                                if ((!session.screenStatus() || session.isApplicationBroughtToBackground()) && prefs.getString("delivery", "off").equals("off")) {
                                    String photo = getSharedPreferences(sender_id + "info", MODE_PRIVATE).getString("photo", "");
                                    display_notification("Message Read by " + session.htmlformString(session.getNames(sender_id)), photo, sender_id, "report", "", extras);
                                }
                                break;
                            case "check_post":
                                // An empty image_url means delivered, stored as "<id>on". A
                                // non-empty image_url means read. readMessage fills image_url with
                                // the reader's email only when the chat is open.
                                if (image_url.equals("")) {
                                    String delivered = extra_string + "on";
                                    chatList.updateFirstCheck(extra_string, delivered);
                                } else {
                                    chatList.updateFirstCheck(extra_string, "read");
                                }
                                if (!openChat.equals("") || !openChat.equals("null")) {
                                    // data_num 0 carries the id and status to MessageActivity, but
                                    // only when this sender's chat is the one shown.
                                    if (sender_id.equals(openChat) && session.getCurrentTopActivity().equals("com.pridalin.MessageActivity")) {
                                        Intent intent1 = new Intent("PridalinMessage");
                                        intent1.putExtra("data_num", 0);
                                        intent1.putExtra("dates_num", extra_string);
                                        intent1.putExtra("userid", sender_id);
                                        intent1.putExtra("image_url", image_url);
                                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
                                    }
                                }
                                // Unlike the read case, only the background state is checked here,
                                // not the screen.
                                if (session.isApplicationBroughtToBackground() && prefs.getString("delivery", "off").equals("off")) {
                                    String photo = getSharedPreferences(sender_id + "info", MODE_PRIVATE).getString("photo", "");
                                    display_notification("Message Delivered to " + session.htmlformString(session.getNames(sender_id)), photo, sender_id, "report", "", extras);
                                }
                                if (session.getCurrentTopActivity().equals("com.pridalin.SA"))
                                    session.notifyAllAct("Update", sender_id);
                                break;
                            case "inform":
                                display_notification(extra_string, image_url, sender_id, subject, "", extras);
                                break;
                            case "follow":
                                display_notification("Followed you", image_url, sender_id, subject, "", extras);
                                break;
                            case "like_picture":
                                display_notification(extra_string, image_url, sender_id, subject, "", extras);
                                break;
                            case "liked":
                                // For "liked", id_no travels in likecmnt and becomes the "id"
                                // extra of the Comments intent.
                                display_notification(extra_string, image_url, sender_id, subject, id_no, extras);
                                break;
                        }
                    }
                }
            } else {
                session.showLog("not logged in");
            }
        } catch (Exception e) {
            e.printStackTrace();
            session.showLog(" Chatservice error " + e.getMessage());
        }
    }

    /**
     * Only logs. TRIM_MEMORY_UI_HIDDEN means all UI is hidden; every other level, including the
     * memory-pressure levels, logs "frontground".
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        switch (level) {
            case TRIM_MEMORY_UI_HIDDEN:
                session.showLog("background");
                break;
            default:
                session.showLog("frontground");
                break;
        }
    }

    /* Run method to add message to chat box */
    private void run_method(String messageArea, String subject, String sender, String complete_mess, String imagesUrl, String timeStamp, String extraStr, String filSIze, String bmpString, String id) {
        // For file, location and post_card subjects the stored message is the remote URL; for
        // other subjects it is the text.
        String messageRec;
        if (subject.equals("Image") || subject.equals("Audio") || subject.equals("Video") || subject.equals("File") || subject.equals("Location") || subject.equals("post_card")) {
            messageRec = imagesUrl;
        } else {
            messageRec = complete_mess;
        }
        // The time is combined with extra fields. For time "10:30", file size "!2MB" and group
        // sender "g1" with extraStr "+9", the result is "10:30!2MB-+9". Ids containing "+" get no
        // suffix.
        timeStamp = timeStamp + filSIze;
        if (!sender.contains("+")) timeStamp = timeStamp + "-" + extraStr;
        Intent intent = new Intent("PridalinMessage");
        intent.putExtra("data_num", 2);
        intent.putExtra("messageRec", messageRec);
        intent.putExtra("subject", subject);//Type of message
        intent.putExtra("messageArea", messageArea);//title
        intent.putExtra("time", timeStamp);//time
        intent.putExtra("userid", sender);//sender number
        intent.putExtra("bmpstring", bmpString);
        intent.putExtra("uniquenum", id);
        // data_num 2 lets an open chat append the message before it is written to the chatList
        // table that handleMessage selected.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        session.showLog(messageRec + "");
        chatList.insert(messageRec, subject, timeStamp, "reciever", messageArea, "rec", bmpString, "", "", id, id, id);
    }

    /* Checks that a name is a single file or folder name inside its parent */
    private static boolean isPathSegment(String name) {
        // Rejects names containing "/" and the names "." and "..", so a joined path stays inside
        // its parent folder. An empty name passes.
        return !name.contains("/") && !name.equals(".") && !name.equals("..");
    }

    /* Checks whether a pending intent with this id already exists */
    private boolean isNotificationVisible(int id) {
        // FLAG_NO_CREATE returns null instead of creating, so the result is true only if a
        // PendingIntent with this request code and a matching MessageActivity intent already
        // exists.
        Intent notificationIntent = new Intent(this, MessageActivity.class);
        PendingIntent test = PendingIntent.getActivity(this, id, notificationIntent,
                PendingIntent.FLAG_NO_CREATE);
        return test != null;
    }

    public void display_notification(String messageBody, String imagesUrl, String sender_id, String subject, String likecmnt, String Extrastring) {
        // Senders listed as "<id>," in the "favourite" chat_list get no notification of any kind.
        SharedPreferences prefs_new = getSharedPreferences("favourite", MODE_PRIVATE);
        String data_list = prefs_new.getString("chat_list", "");
        if (!data_list.contains(sender_id + ",")) {
            Intent intent;
            SharedPreferences prefs = getSharedPreferences(sender_id + "info", MODE_PRIVATE);
            String profile = prefs.getString("photo", "");
            // Per-sender unread counter in "<id>info". Chat subjects save old + 1; the listed
            // social and report subjects use 0 and leave the stored counter as it is.
            int msg_no = prefs.getInt("number", 0) + 1;
            if (subject.equals("group_not") || subject.equals("new_group") || subject.equals("add_member") || subject.equals("inform") || subject.equals("check_post") || subject.equals("like_picture") || subject.equals("report") || subject.equals("liked") || subject.equals("Kick") || subject.equals("follow")) {
                msg_no = 0;
            } else {
                SharedPreferences.Editor edt2 = prefs.edit();
                edt2.putInt("number", prefs.getInt("number", 0) + 1);
                edt2.apply();
            }

            int pic = R.drawable.account;
            // Ids without "+" get the group drawable as their default avatar.
            if (!sender_id.startsWith("+")) {
                pic = R.drawable.group;
            }
            myBitmap = BitmapFactory.decodeResource(getResources(), pic);
            int notification_id = 378245390;
            if (!sender_id.equals("")) {
                // The notification id is the last nine characters parsed as an int; for example
                // "+12345678901" gives 345678901. Ids shorter than nine characters, or with
                // non-digits in those characters, throw to the caller.
                String numberOnly = sender_id.substring(sender_id.length() - 9);
                notification_id = Integer.parseInt(numberOnly);
            }
            if (subject.equals("report")) {
                String numberOnly = sender_id.substring(sender_id.length() - 6);
                // Report notifications use the last six digits plus 101, so "…678901" gives
                // 679002, which keeps them apart from the sender's chat notification.
                notification_id = 101 + Integer.parseInt(numberOnly);
            }

            if (!(subject.equals("report") && isNotificationVisible(notification_id))) {
                SharedPreferences prefs1 = getSharedPreferences("setting", MODE_PRIVATE);
                String arrayList1 = prefs1.getString("hideList", "");
                Boolean letMeIn = prefs1.getBoolean("letmein", false);
                // A hidden sender notifies only when "letmein" is true. Otherwise the else branch
                // raises session.AlertwNot with the count. Muted senders get nothing.
                if (!arrayList1.contains(sender_id + ",") || (arrayList1.contains(sender_id + ",") && letMeIn)) {
                    String mute = prefs1.getString("mute", "");
                    if (!mute.contains(sender_id + ",")) {
                        intent = new Intent(this, TC.class);
                        int xid = -1;
                        switch (subject) {
                            case "like_picture":
                                xid = 0;
                                break;
                            case "liked":
                                xid = 1;
                                break;
                            case "follow":
                                xid = 2;
                                break;
                            case "inform":
                                xid = 3;
                                break;
                        }

                        // like_picture opens LP, liked opens Comments, follow and inform open UP,
                        // and every other subject opens TC with the sender id.
                        switch (xid) {
                            case 0:
                                intent = new Intent(this, LP.class);
                                intent.putExtra("subject", "indirect");
                                intent.putExtra("userid", session.getBackData("mynumber"));
                                intent.putExtra("tab_no", "11");

                                break;
                            case 1:
                                intent = new Intent(this, Comments.class);
                                intent.putExtra("topic", imagesUrl);
                                intent.putExtra("id", likecmnt);

                                // Cleared so that the liked id is not shown as a prefix of the
                                // notification text.
                                likecmnt = "";
                                break;
                            case 2:
                                intent = new Intent(this, UP.class);
                                intent = new Intent(this, UP.class);
                                intent.putExtra("id", sender_id);
                                break;
                            case 3:
                                intent = new Intent(this, UP.class);
                                intent.putExtra("id", sender_id);
                                break;
                            default:
                                intent = new Intent(this, TC.class);
                                intent.putExtra("id", sender_id);
                                break;
                        }

                        // A unique action makes each intent distinct under Intent.filterEquals.
                        // Without it, request code 0 with FLAG_UPDATE_CURRENT would reuse one
                        // PendingIntent and overwrite the extras of another sender's notification.
                        intent.setAction(Long.toString(System.currentTimeMillis()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (sender_id.startsWith("+")) {
                            notificationTitle = session.getNames(sender_id);
                            // If the name lookup returns "user", the display name from the last
                            // handled message is used, when one is set.
                            if (notificationTitle.equals("user"))
                                if (viral_name != null) {
                                    notificationTitle = viral_name;
                                }

                        } else {
                            // For groups the title is the stored group name, and Extrastring holds
                            // the member id. That id is resolved to a name and becomes a "Name - "
                            // prefix, falling back to the raw id when the lookup returns null.
                            notificationTitle = prefs.getString("name", "Unkown group");
                            notificationTitle = session.clear_string(notificationTitle);
                            notificationText = notificationTitle;
                            String Names = session.getNames(Extrastring);
                            if (Names == null) Names = Extrastring;
                            likecmnt = Names + " - ";
                            notificationTitle = notificationText;
                        }
                        // likecmnt now holds the prefix shown before the message text
                        notificationText = likecmnt + messageBody;

                        // These subjects replace the body with a label. A direct Kick with body
                        // "42" becomes " Kicked you [speed 42 km]".
                        switch (subject) {
                            case "Kick":
                                notificationText = likecmnt + " Kicked you [speed " + messageBody + " km]";
                                break;
                            case "Image":
                            case "Photos":
                                notificationText = likecmnt + subject;
                                break;
                            case "Video":
                                notificationText = likecmnt + "Video";
                                break;
                            case "Audio":
                                notificationText = likecmnt + "Audio";
                                break;
                            case "Sticker":
                                notificationText = likecmnt + "Sticker";
                                break;
                            case "Contact":
                                notificationText = likecmnt + "Contact";
                                break;
                        }
                        // Reset on each call, so the notification is silent unless Notif is "on".
                        // Kick uses the bundled kick sound and all other subjects use the default
                        // notification sound.
                        sound = null;
                        strDate = sdf.format(Calendar.getInstance().getTime());
                        if (Notif.equals("on")) {
                            if (subject.equals("Kick")) {
                                sound = Uri.parse("android.resource://com.pridalin/" + R.raw.kick_il);
                            } else {
                                sound = Settings.System.DEFAULT_NOTIFICATION_URI;
                            }
                        }
                        Spanned span = session.htmlformString(notificationTitle);
                        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification);
                        remoteViews.setImageViewBitmap(R.id.image, myBitmap);
                        remoteViews.setTextViewText(R.id.title, span);
                        remoteViews.setTextViewText(R.id.times, strDate);
                        remoteViews.setTextViewText(R.id.text, session.clear_string(notificationText.replace("&nbsp;", " ").replace("<br>", "\n")));
                        // A counter of 0 hides the badge view, and the action label then reads "1
                        // unread message".
                        int unread_count = msg_no;
                        if (msg_no == 0) {
                            remoteViews.setViewVisibility(R.id.notif, android.view.View.GONE);
                            unread_count = 1;
                        }
                        // Only used as the builder's channel id below API 26, where channels are
                        // ignored.
                        String channel_name = "my_channel_01" + notification_id;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // On API 26+ the work goes to showNotification, which reads
                            // notificationTitle, notificationText, sound, strDate and myBitmap
                            // from the fields set above.
                            showNotification(this, notificationTitle, notificationText, intent, notification_id, unread_count);
                        } else {
                            remoteViews.setTextViewText(R.id.notif, msg_no + "");
                            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            Notification notification = new NotificationCompat.Builder(this, channel_name)
                                    .setSmallIcon(R.drawable.box_not)
                                    .setLargeIcon(myBitmap)
                                    .setContentTitle(notificationTitle)
                                    .setContentText(session.clear_string(notificationText.replace("&nbsp;", " ").replace("<br>", "\n")))
                                    .addAction(R.drawable.box_not, unread_count + " unread message", contentIntent)
                                    .setTicker("New message recieved from " + notificationTitle)
                                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                                    .setVibrate(vibrate)
                                    .setAutoCancel(true)
                                    .setContent(remoteViews)
                                    .setContentIntent(contentIntent)
                                    .setSound(sound)
                                    .build();
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                // The same custom layout is also used as the expanded view.
                                notification.bigContentView = remoteViews;
                            }
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            // Notifying with the same id replaces the earlier notification for
                            // this sender instead of stacking a new one.
                            notificationManager.notify(notification_id, notification);
                            // Glide loads the profile photo into R.id.image and then reposts the
                            // notification under the same id. The request is posted to the main
                            // looper because Glide's into() must be called on the main thread.
                            notificationTarget = new NotificationTarget(this, R.id.image, remoteViews, notification, notification_id);
                            final String photoUrl = profile;
                            Handler handler = new Handler(this.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    requestOptions = new RequestOptions();
                                    requestOptions.placeholder(R.color.dark_background);
                                    requestOptions.error(R.color.dark_background);
                                    requestOptions.circleCrop();
                                    Glide.with(getApplicationContext()).setDefaultRequestOptions(requestOptions).asBitmap().load(photoUrl).into(notificationTarget);
                                }
                            });
                        }
                    }
                } else {
                    session.AlertwNot(msg_no + " new Messge", notification_id);
                }
            }
        }
    }

    /**
     * Does nothing below API 26. createNotificationChannel is called on every notification; for an
     * existing id the system keeps the channel's importance. The title argument is overridden by
     * the later setContentTitle with the notificationTitle field, while the text ends up as the
     * message argument.
     */
    public void showNotification(Context context, String title, String message, Intent intent, int notificationId, int msg_no) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            String CHANNEL_ID = "channel-01";
            CharSequence name = "Channel Name";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationManager.createNotificationChannel(mChannel);
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification);
            remoteViews.setImageViewBitmap(R.id.image, myBitmap);
            remoteViews.setTextViewText(R.id.title, notificationTitle);
            remoteViews.setTextViewText(R.id.times, strDate);
            remoteViews.setTextViewText(R.id.text, session.clear_string(notificationText.replace("&nbsp;", " ").replace("<br>", "\n")));

            if (msg_no == 0) {
                remoteViews.setViewVisibility(R.id.notif, android.view.View.GONE);
                // A counter of 0 hides the badge and the displayed count becomes 1.
                msg_no = 1;
            }

            remoteViews.setTextViewText(R.id.notif, msg_no + "");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.box_not)
                    .setContentTitle(title)
                    .setLargeIcon(myBitmap)
                    .setContentTitle(notificationTitle)
                    .setContentText(session.clear_string(notificationText.replace("&nbsp;", " ").replace("<br>", "\n")))
                    .addAction(R.drawable.box_not, msg_no + " unread message", contentIntent)
                    .setTicker("New message recieved from " + notificationTitle)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setVibrate(vibrate)
                    .setAutoCancel(true)
                    .setContent(remoteViews)
                    .setContentIntent(contentIntent)
                    .setSound(sound)
                    .setContentText(message);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // The PendingIntent built from this stack replaces the contentIntent set on the
            // builder above.
            stackBuilder.addNextIntent(intent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);
            notificationManager.notify(notificationId, builder.build());
        }
    }

    /* To send Message read for pending request */
    public void readMessage(String id_no, String fixedName) {
        // When this chat is not visibly open, the id is prepended to the sender's "staytuz" idno
        // list (ids 5 then 6 give "6,5,") and readerId stays "", which the receiver stores as
        // delivered. When the chat is open, readerId is this user's email, which the receiver
        // stores as read.
        String openChat = AppController.getInstance().getUserNames();
        String readerId = "";
        if (!session.screenStatus() || !session.getCurrentTopActivity().equals("com.pridalin.MessageActivity") || !openChat.equals(fixedName)) {
            SharedPreferences preferences2 = getSharedPreferences(fixedName + "staytuz", MODE_PRIVATE);
            String pending_ids = preferences2.getString("idno", "");
            SharedPreferences.Editor edit2 = preferences2.edit();
            edit2.putString("idno", id_no + "," + pending_ids);
            edit2.apply();
        } else {
            readerId = session.geParams("email");
        }
        // If the active chat time from setUserTym is later than the current session time, the
        // receipt is written directly. Otherwise it goes through SendMess, via session.SendMess on
        // API 26+ and startService on older versions.
        if (AppController.getInstance().getUserTym().second > session.getTimes()) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("complete_mess", id_no);
                jsonObject.put("image_url", readerId);
                jsonObject.put("subject", "check_post");
                jsonObject.put("id_no", id_no);
                jsonObject.put("time", session.Ctime());
                jsonObject.put("extraStr", session.geParams("email"));
                jsonObject.put("file_size", "");
                jsonObject.put("bmpstring", "");
                jsonObject.put("viral_name", session.geParams("name"));
                jsonObject.put("a", "");
                Map<String, Object> postVal1 = new HashMap<>();
                Map<String, Object> postVal2 = new HashMap<>();
                jsonObject.put("sender_id", session.geParams("email"));
                postVal2.put("id", fixedName);
                postVal2.put("message", jsonObject.toString());
                postVal1.put(id_no, postVal2);
                // updateChildren merges the entry keyed by id_no, so other queued entries under
                // this user's node in the sender's real_time are kept, unlike setValue.
                FirebaseDatabase.getInstance().getReference("users").child(fixedName).child("for_myself").child("real_time").child(session.geParams("email")).updateChildren(postVal1);
            } catch (Exception e) {
                session.showLog("json error Chatservice line no 672" + e.getMessage());
            }
        } else {
            Intent intent = new Intent(this, SendMess.class);
            intent.putExtra("complete_mess", id_no);
            intent.putExtra("subject", "check_post");
            intent.putExtra("id_no", id_no);
            intent.putExtra("FixedName", fixedName);
            intent.putExtra("image_url", readerId);
            intent.putExtra("callback", 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                session.SendMess(intent);
            } else {
                startService(intent);
            }
        }
    }

    private void showNotification(String sender_id) {
        // The id is derived from the stripped string using the original length. "+12345678901" (12
        // characters) becomes "12345678901", substring(5) gives "678901", and 678901 / 3 gives
        // notification id 226300.
        String numberOnly = sender_id.replace("+", "");
        numberOnly = numberOnly.substring(sender_id.length() - 7);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "rwefwsedw")
                        .setSmallIcon(R.drawable.box_not)
                        .setContentTitle(session.getNames(sender_id) + " wants to chat in incoginito mode")
                        .setContentText("Accept to chat")
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(Notification.PRIORITY_HIGH);
        Intent yesReceive = new Intent(this, ChatActivity.class);
        yesReceive.putExtra("user_id", sender_id);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later incognito request updates the
        // extras of this ACCEPT intent, because intents for the same activity compare equal apart
        // from their extras.
        PendingIntent pendingIntentYes = PendingIntent.getActivity(this, 0, yesReceive, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.addAction(android.R.drawable.ic_menu_view, "ACCEPT", pendingIntentYes);
        Intent noReceive = new Intent();
        PendingIntent pendingIntentNo = PendingIntent.getBroadcast(getBaseContext(), 0, noReceive, 0);
        mBuilder.addAction(android.R.drawable.ic_delete, "DISMISS", pendingIntentNo);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify((Integer.parseInt(numberOnly) / 3), mBuilder.build());
    }

    /**
     * When mServiceBinder is not set yet, a background thread checks every 400 ms for up to ten
     * tries (about four seconds). It registers as soon as the binder appears, and otherwise gives
     * up without reporting.
     */
    public void registerScreenshotObserver() {
        try {
            if (mServiceBinder == null) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        int k = 0;
                        while (k != 10) {
                            try {
                                Thread.sleep(400);
                                if (mServiceBinder == null) {
                                    k++;
                                } else {
                                    mServiceBinder.registerScreenShotObserver();
                                    break;
                                }
                            } catch (Exception e) {
                                Log.e(TAG, e.toString(), e);
                                e.printStackTrace();
                                break;
                            }
                        }
                    }
                }.start();
            } else {
                mServiceBinder.registerScreenShotObserver();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
            e.printStackTrace();
        }
    }

    /**
     * Same wait-and-retry pattern as registerScreenshotObserver, but for unregistering.
     */
    public void unregisterScreenshotObserver() {
        try {
            if (mServiceBinder == null) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        int j = 0;
                        while (j != 10) {
                            try {
                                Thread.sleep(400);
                                if (mServiceBinder == null) {
                                    j++;
                                } else {
                                    mServiceBinder.unregisterScreenShotObserver();
                                    break;
                                }
                            } catch (Exception e) {
                                Log.e(TAG, e.toString(), e);
                                e.printStackTrace();
                                break;
                            }
                        }
                    }
                }.start();
            } else {
                mServiceBinder.unregisterScreenShotObserver();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
            e.printStackTrace();
        }
    }

    /**
     * Returns the instance set in onCreate, or null before it.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public Boolean areListenersAdded() {
        return listenersAdded;
    }

    public void setListenersAdded() {
        listenersAdded = true;
    }

    /**
     * Comma-terminated ids from the offline node, in reverse child order.
     */
    public String getoffList() {
        return offList;
    }

    public void setoffList(String offList) {
        this.offList = offList;
    }

    public Boolean getisChat() {
        return isChat;
    }

    public void setisChat(Boolean isChat) {
        this.isChat = isChat;
    }

    /**
     * The int is the time compared with session.getTimes() in readMessage.
     */
    public void setUserTym(String id, int time) {
        activeChat = new Pair<>(id, time);
    }

    public void setUserNames(String openChatId) {
        this.openChatId = openChatId;
    }

    public String getUserNames() {
        return openChatId;
    }

    public Pair<String, Integer> getUserTym() {
        return activeChat;
    }

    public Boolean getIsFileTransfer() {
        return isFileTransfer;
    }

    /**
     * Can only set the flag to true; no method in this class clears it.
     */
    public void setIsFileTransfer() {
        this.isFileTransfer = true;
    }

    /**
     * Reads the same "pref" key in "preference", with default true, that getScreenShotPref reads,
     * so the two getter and setter pairs share one value.
     */
    public boolean getPref() {
        return getSharedPreferences("preference", MODE_PRIVATE).getBoolean("pref", true);
    }

    public void setPref(boolean pref) {
        getSharedPreferences("preference", MODE_PRIVATE)
                .edit()
                .putBoolean("pref", pref)
                .apply();
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

    public boolean getScreenShotPref() {
        return getSharedPreferences("preference", MODE_PRIVATE).getBoolean("pref", true);
    }

    public void setScreenShotPref(boolean pref) {
        getSharedPreferences("preference", MODE_PRIVATE)
                .edit()
                .putBoolean("pref", pref)
                .apply();
    }
}
