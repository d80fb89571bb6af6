package com.pridalin.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pridalin.CV.Constants;
import com.pridalin.CV.SM;
import com.pridalin.database.ChatList;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Delivers one chat message, receipt or read mark to users/<peer>/for_myself/real_time/<me>/<id_no>
 * as {id, message:<json>}, the form AppController.realTimeChat reads.
 * Extras: complete_mess, subject, id_no, FixedName (the peer), image_url and callback:
 * 0 a receipt ("check_post"), 1 a queued message sent again (the row in c<peer> is then marked
 * sent), 2 a read mark (the ids kept in "<peer>staytuz" idno are then cleared).
 */
public class SendMess extends Service {
    static final String CHANNEL_ID = "pridalin_send";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // SM.SendMess starts this with startForegroundService on Android 8+.
        showForeground(this, 11, "Sending message");
        if (intent != null) {
            send(this, intent);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private static void send(Context context, Intent intent) {
        SM session = new SM(context);
        String peer = intent.getStringExtra("FixedName");
        String subject = intent.getStringExtra("subject");
        String idNo = intent.getStringExtra("id_no");
        String imageUrl = intent.getStringExtra("image_url");
        int callback = intent.getIntExtra("callback", 0);
        if (idNo == null || idNo.equals("")) {
            idNo = session.getTimes() + "";
        }
        try {
            deliver(context, peer, subject, intent.getStringExtra("complete_mess"), idNo,
                    imageUrl == null ? "" : imageUrl, "", "");
        } catch (JSONException e) {
            session.showLog("SendMess " + e.getMessage());
            return;
        }
        if (callback == 1) {
            markSent(context, peer, idNo);
        } else if (callback == 2) {
            SharedPreferences pending = context.getSharedPreferences(peer + "staytuz", MODE_PRIVATE);
            pending.edit().putString("idno", "").apply();
        }
    }

    /**
     * Writes the message for a user (an id starting with "+") under its real_time node, or for a
     * group under group_key/<gid>/gMember/<me>/msg, and stamps users/<me>/send_activity.
     */
    public static void deliver(Context context, String peer, String subject, String completeMess,
                               String idNo, String imageUrl, String fileSize, String bmpstring) throws JSONException {
        SM session = new SM(context);
        String me = session.geParams("email");
        JSONObject message = new JSONObject();
        message.put("complete_mess", completeMess);
        message.put("image_url", imageUrl);
        message.put("subject", subject);
        message.put("id_no", idNo);
        message.put("time", session.Ctime());
        message.put("extraStr", me);
        message.put("file_size", fileSize);
        message.put("bmpstring", bmpstring);
        message.put("viral_name", session.geParams("name"));
        message.put("a", "");
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        if (peer.startsWith("+")) {
            message.put("sender_id", me);
            HashMap<String, String> wire = new HashMap<>();
            wire.put("id", peer);
            wire.put("message", message.toString());
            database.getReference("users").child(peer).child("for_myself").child("real_time")
                    .child(me).child(idNo).setValue(wire);
            HashMap<String, String> activity = new HashMap<>();
            activity.put("id", peer);
            activity.put("message", System.currentTimeMillis() + "");
            database.getReference("users").child(me).child("send_activity").setValue(activity);
        } else {
            message.put("sender_id", peer);
            HashMap<String, Object> group = new HashMap<>();
            group.put("msg", message.toString());
            DatabaseReference member = database.getReference(Constants.group_key).child(peer).child(Constants.gMember).child(me);
            member.updateChildren(group);
        }
    }

    /**
     * Marks the row idNo of the chat c<peer> as sent, as the chat does after its own send: a
     * first_check still holding the bare id becomes "<id>first_check", and an open chat is told
     * through "PridalinMessage" data_num 12 to show the sent tick.
     */
    public static void markSent(Context context, String peer, String idNo) {
        ChatList chatList = new ChatList(context, "c" + peer.replace("+", ""));
        Cursor row = chatList.getData(idNo);
        if (row.moveToFirst()) {
            String check = row.getString(5);
            if (ChatList.isNumeric(check)) {
                chatList.updateFirstCheck(idNo, idNo + "first_check");
            }
            if (!(check.contains("read") && check.contains("on"))) {
                Intent sent = new Intent("PridalinMessage");
                sent.putExtra("data_num", 12);
                sent.putExtra("lackmyData", idNo);
                sent.putExtra("userid", peer);
                LocalBroadcastManager.getInstance(context).sendBroadcast(sent);
            }
        }
        row.close();
    }

    /** On Android 8+ a started service shows its notification while it works. */
    static void showForeground(Service service, int id, String text) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) service.getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Sending", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle(text)
                .build();
        service.startForeground(id, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
