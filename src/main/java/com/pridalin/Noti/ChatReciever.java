package com.pridalin.Noti;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.NotificationTarget;
import com.google.firebase.database.FirebaseDatabase;
import com.pridalin.AppController;
import com.pridalin.CV.Constants;
import com.pridalin.CV.SM;
import com.pridalin.Comments;
import com.pridalin.LP;
import com.pridalin.MessageActivity;
import com.pridalin.R;
import com.pridalin.Service.DownloadService;
import com.pridalin.Service.SendMess;
import com.pridalin.TC;
import com.pridalin.UP;
import com.pridalin.database.ChatList;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ChatReciever extends BroadcastReceiver {
    private static final String userid = "id";
    Context mContext;
    ChatList chatList;
    SM session;
    String imagePath, Notif, notificationTitle, notificationText;
    long[] vibrate = new long[]{0, 100, 200, 300};
    Uri uris = null;
    Bitmap myBitmap;
    Calendar c = Calendar.getInstance();
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm aa", Locale.US);
    String strDate = sdf.format(c.getTime()), viral_name, tableName;
    RequestOptions requestOptions;
    NotificationTarget notificationTarget;


    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        String mess = intent.getStringExtra("msg");
        session = new SM(context);
        handleMessage(mess);
    }

    public void handleMessage(String mess) {

        try {
            if (session.isLoggedIn()) {

                /**
                 * complete_mess: actual msg
                 * sender_id: message sender
                 * id_no: id number of message
                 */
                JSONObject json = new JSONObject(mess);
                String subject = json.getString("subject");
                SharedPreferences pref = mContext.getSharedPreferences("loginDetail", Context.MODE_PRIVATE);
                String userData = pref.getString("phone_number", "");

                if (subject != null && !subject.equals("")) {
                    final String senderId = json.getString("sender_id");
                    viral_name = json.getString("viral_name");
                    String userNames = AppController.getInstance().getUserNames();

                    tableName = "c" + senderId.replace("+", "");

                    chatList = new ChatList(mContext, tableName);
                    chatList.getAllData();

                    if (!userData.contains(senderId + ",") || subject.equals("unblock")) {
                        SharedPreferences pree = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
                        String msg2 = "000";

                        final String complete_mess = json.getString("complete_mess").replace("<font color =\"#808080\">", "")
                                .replace("<font color =\"#000000\">", "").replace("</font>", "");
                        final String image_url = json.getString("image_url");
                        final String id_no = json.getString("id_no");
                        final String time = json.getString("time");

                        try {
                            if (json.getString("viral_name") != null) {
                                if (senderId.startsWith("+")) {
                                    SharedPreferences sRData = mContext.getSharedPreferences(senderId + "info", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor edditor = sRData.edit();
                                    edditor.putString("name", json.getString("viral_name"));
                                    edditor.apply();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Notif = pree.getString("Notification", "on");

                        final String extraStr;
                        if (!json.getString("extraStr").equals("")) {
                            extraStr = json.getString("extraStr");
                        } else {
                            extraStr = "";
                        }

                        String msg3;
                        if (!json.getString("file_size").equals("")) {
                            msg3 = json.getString("file_size");
                        } else {
                            msg3 = "";
                        }

                        if (!json.getString("bmpstring").equals("")) {
                            msg2 = json.getString("bmpstring");
                        }

                        switch (subject) {

                            case "Kick": {


                                String msg = complete_mess.trim();


                                KeyguardManager myKM = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
                                if (myKM.inKeyguardRestrictedInputMode() || session.isApplicationBroughtToBackground()) {
                                    display_notification(msg + "", image_url, senderId, subject, "", extraStr);
                                } else {


                                    if (!userNames.equals(senderId) || !session.getCurrentTopActivity().equals("com.pridalin.MessageActivity")) {
                                        display_notification(msg + "", image_url, senderId, subject, "", extraStr);
                                    } else {
                                        Intent intent = new Intent("PridalinMessage");
                                        intent.putExtra("data_num", 11);
                                        intent.putExtra("userid", senderId);
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                        if (Notif.equals("on") && subject.equals("Kick")) {
                                            try {
                                                Uri notification = Uri.parse("android.resource://com.pridalin/" + R.raw.kick_il);


                                                Ringtone r = RingtoneManager.getRingtone(mContext, notification);
                                                r.play();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                            case "like_picture": {

                                display_notification(complete_mess, image_url, senderId, subject, "", extraStr);

                            }
                            break;

                            case "liked": {

                                display_notification(complete_mess, image_url, senderId, subject, id_no, extraStr);

                            }
                            break;
                            case "Contact":
                            case "Sticker":
                            case "Text":

                            case "Photos": {

                                final String imageLink = SM.urls + "images/" + image_url;
                                if (senderId.startsWith("+")) {
                                    readMessage(id_no, senderId);
                                }
                                final String msg = complete_mess.trim();
                                if (!session.screenStatus() || session.isApplicationBroughtToBackground()) {
                                    session.showLog("0");
                                    display_notification(msg + "", imageLink, senderId, subject, "", extraStr);
                                } else {
                                    session.showLog(userNames + "--" + senderId);
                                    session.showLog(session.getCurrentTopActivity());
                                    if (!userNames.equals(senderId) || !session.getCurrentTopActivity().equals("com.pridalin.MessageActivity")) {
                                        session.showLog("1");
                                        display_notification(msg + "", imageLink, senderId, subject, "", extraStr);
                                    } else {

                                        session.showLog("2");
                                        Intent intent = new Intent("PridalinMessage");
                                        intent.putExtra("data_num", 4);
                                        intent.putExtra("userid", senderId);
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                        if (Notif.equals("on") && subject.equals("Kick")) {
                                            try {
                                                Uri notification = Uri.parse("android.resource://com.pridalin/" + R.raw.kick_il);
                                                Ringtone r = RingtoneManager.getRingtone(mContext, notification);
                                                r.play();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                if (!mContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("hideList", "").contains(senderId + ",")) {
                                    session.save_Recent(senderId, mContext);
                                }

                                session.notifyAllAct("AddNew", senderId);


                                run_method(msg, subject, senderId, msg, "", time, extraStr, msg3, msg2, id_no);


                            }
                            break;


                            case "inform":


                                display_notification(complete_mess, image_url, senderId, subject, "", extraStr);

                                break;
                            case "emotions": {
                                chatList.updateEmotions(id_no, complete_mess);
                                Intent intent = new Intent("PridalinMessage");
                                intent.putExtra("data_num", 8);
                                intent.putExtra("userid", senderId);
                                intent.putExtra("dates_num", complete_mess);
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                if (!session.screenStatus() || session.isApplicationBroughtToBackground()) {
                                    SharedPreferences shp = mContext.getSharedPreferences(senderId + "info", Context.MODE_PRIVATE);
                                    String h = shp.getString("photo", "");
                                    display_notification(session.getNames(senderId) + " reacted on your message", h, senderId, "report", "", extraStr);
                                }

                            }
                            break;
                            case "follow":


                                display_notification("Followed you", image_url, senderId, subject, "", extraStr);

                                break;

                            case "check_post": {
                                if (image_url.equals("")) {
                                    String ss = complete_mess + "on";
                                    chatList.updateFirstCheck(complete_mess, ss);
                                } else {
                                    chatList.updateFirstCheck(complete_mess, "read");
                                }

                                if (!userNames.equals("") || !userNames.equals("null")) {
                                    if (senderId.equals(userNames)) {
                                        if (session.getCurrentTopActivity().equals("com.pridalin.MessageActivity")) {
                                            Intent intent = new Intent("PridalinMessage");
                                            intent.putExtra("data_num", 0);
                                            intent.putExtra("dates_num", complete_mess);
                                            intent.putExtra("userid", senderId);
                                            intent.putExtra("image_url", image_url);
                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                        }
                                    }
                                }
                                if (session.isApplicationBroughtToBackground()) {
                                    SharedPreferences shp = mContext.getSharedPreferences(senderId + "info", Context.MODE_PRIVATE);
                                    String h = shp.getString("photo", "");
                                    if (pree.getString("delivery", "off").equals("off")) {

                                        display_notification("Message Delivered to " + session.htmlformString(session.getNames(senderId)), h, senderId, "report", "", extraStr);
                                    }
                                }
                                if (session.getCurrentTopActivity().equals("com.pridalin.SA")) {
                                    session.notifyAllAct("Update", senderId);
                                }
                            }
                            break;

                            case "read": {

                                String datesid = complete_mess;

                                String[] k = datesid.split(",");
                                Log.e("updateFirstCheck: ", datesid);
                                for (String number : k) {

                                    Intent intent = new Intent("PridalinMessage");
                                    intent.putExtra("data_num", 1);
                                    intent.putExtra("dates_num", number);
                                    intent.putExtra("userid", senderId);
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                    chatList.updateFirstCheck(number, "read");
                                }


                                if (session.getCurrentTopActivity().equals("com.pridalin.SA")) {
                                    session.notifyAllAct("Update", senderId);
                                }


                                if (!session.screenStatus() || session.isApplicationBroughtToBackground()) {

                                    if (pree.getString("delivery", "off").equals("off")) {
                                        SharedPreferences shp = mContext.getSharedPreferences(senderId + "info", Context.MODE_PRIVATE);
                                        String h = shp.getString("photo", "");
                                        display_notification("Message Read by " + session.htmlformString(session.getNames(senderId)), h, senderId, "report", "", extraStr);

                                    }
                                }

                            }
                            break;

                            default:
                                String msg3l = "!" + msg3;
                                if (senderId.startsWith("+")) {
                                    readMessage(id_no, senderId);
                                }
                                if (!session.screenStatus() || session.isApplicationBroughtToBackground()) {
                                    display_notification(complete_mess + "", image_url, senderId, subject, "", extraStr);
                                } else {
                                    if (!userNames.equals(senderId) || userNames.equals("") || (!session.getCurrentTopActivity().equals("com.pridalin.MessageActivity") && userNames.equals(senderId)) || (session.getCurrentTopActivity().equals("com.pridalin.MessageActivity") && userNames.equals(senderId) && !Constants.apprunning)) {
                                        display_notification(complete_mess + "", image_url, senderId, subject, "", extraStr);
                                    }
                                }
                                imagePath = session.userFile(senderId) + "/" + complete_mess.substring(complete_mess.lastIndexOf("/") + 1);
                                session.createFile(session.userFile(senderId));
                                String trimmedSubject = subject.trim();
                                String messageE1 = imagePath;
                                run_method(messageE1, trimmedSubject, senderId, imagePath, complete_mess, time, extraStr, msg3l, msg2, id_no + "2");

                                if (!mContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("hideList", "").contains(senderId + ",")) {
                                    session.save_Recent(senderId, mContext);
                                }

                                if (session.getCurrentTopActivity().equals("com.pridalin.SA")) {
                                    session.notifyAllAct("AddNew", senderId);
                                }

                                if (pree.getString("auto", "off").equals("off") && !subject.equals("Location")) {
                                    String msg1 = imagePath;
                                    Intent i = new Intent(mContext, DownloadService.class);
                                    i.putExtra("complete_mess", complete_mess);
                                    i.putExtra("filName", msg1);
                                    i.putExtra("FixedName", senderId);
                                    mContext.startService(i);
                                }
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

    public void readMessage(String id_no, String userId) {

        String userNames = AppController.getInstance().getUserNames();
        String myemail;
        if (session.screenStatus() && session.getCurrentTopActivity().equals("com.pridalin.MessageActivity") && userNames.equals(userId)) {
            myemail = session.geParams("email");
        } else {
            SharedPreferences pref = mContext.getSharedPreferences(userId + "staytuz", Context.MODE_PRIVATE);
            String text = pref.getString("idno", "");
            SharedPreferences.Editor edditor = pref.edit();
            edditor.putString("idno", id_no + "," + text);
            edditor.apply();
            myemail = "";
        }
        int chNO = AppController.getInstance().getUserTym().second;

        if (chNO > session.getTimes()) {
            try {
                JSONObject task = new JSONObject();
                task.put("complete_mess", id_no);
                task.put("image_url", myemail);
                task.put("subject", "check_post");
                task.put("id_no", id_no);
                task.put("time", session.Ctime());
                task.put("extraStr", session.geParams("email"));
                task.put("file_size", "");
                task.put("bmpstring", "");
                task.put("viral_name", session.geParams("name"));
                task.put("a", "");


                Map<String, Object> childUpdates;
                childUpdates = new HashMap<>();

                Map<String, Object> myDataS;
                myDataS = new HashMap<>();

                task.put("sender_id", session.geParams("email"));
                childUpdates.put("id", userId);
                childUpdates.put("message", task.toString());
                myDataS.put(id_no, childUpdates);
                FirebaseDatabase.getInstance().getReference("users").child(userId).child("for_myself").child("real_time").child(session.geParams("email")).updateChildren(myDataS);
            } catch (Exception e) {
                session.showLog("json error Chatservice line no 672" + e.getMessage());
            }

        } else {
            Intent intent = new Intent(mContext, SendMess.class);
            intent.putExtra("complete_mess", id_no);
            intent.putExtra("subject", "check_post");
            intent.putExtra("id_no", id_no);
            intent.putExtra("FixedName", userId);
            intent.putExtra("image_url", myemail);
            intent.putExtra("callback", 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                session.SendMess(intent);
            } else {
                mContext.startService(intent);
            }
        }

    }

    private void run_method(String messageArea, String subject, String sender_id, String messageRec, String complete_mess, String time, String extraStr, String msg3l, String msg2, String twoid) {
        if (subject.equals("Image") || subject.equals("Audio") || subject.equals("Video") || subject.equals("File") || subject.equals("Location")) {
            messageRec = complete_mess;
        }
        String timei = time + msg3l;
        if (!sender_id.contains("+")) {
            timei = timei + "-" + extraStr;
        }


        Intent intent = new Intent("PridalinMessage");
        intent.putExtra("data_num", 2);
        intent.putExtra("messageRec", messageRec);
        intent.putExtra("subject", subject);
        intent.putExtra("messageArea", messageArea);
        intent.putExtra("time", timei);
        intent.putExtra("userid", sender_id);
        intent.putExtra("bmpstring", msg2);
        intent.putExtra("uniquenum", twoid);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);


        session.showLog(messageRec);

        chatList.insert(messageRec, subject, timei, "reciever", messageArea, "rec", msg2, "", "", twoid, twoid, twoid);

    }

    private boolean isNotificationVisible(int notificationId) {
        Intent notificationIntent = new Intent(mContext, MessageActivity.class);
        PendingIntent test = PendingIntent.getActivity(mContext,
                notificationId,
                notificationIntent,
                PendingIntent.FLAG_NO_CREATE);

        return test != null;
    }

    public void display_notification(String msg, String url, String senderId, String type, String
            idss, String extraIdl) {
        SharedPreferences fav = mContext.getSharedPreferences("favourite", Context.MODE_PRIVATE);
        String pretList = fav.getString("chat_list", "");

        if (!pretList.contains(senderId + ",")) {
            SharedPreferences pref = mContext.getSharedPreferences(senderId + "info", Context.MODE_PRIVATE);

            String image_url = pref.getString("photo", "");
            int numb = pref.getInt("number", 0) + 1;
            if (type.equals("group_not") || type.equals("new_group") ||
                    type.equals("add_member") || type.equals("inform")
                    || type.equals("check_post") || type.equals("like_picture")
                    || type.equals("report") || type.equals("liked") || type.equals("Kick")
                    || type.equals("follow")) {
                numb = 0;
            } else {
                SharedPreferences.Editor edditor = pref.edit();
                edditor.putInt("number", pref.getInt("number", 0) + 1);
                edditor.apply();
            }
            int groupNotIcon = R.drawable.account;
            if (!senderId.startsWith("+")) {
                groupNotIcon = R.drawable.group;
            }
            myBitmap = BitmapFactory.decodeResource(mContext.getResources(), groupNotIcon);
            int notificationId = 378245390;
            if (!senderId.equals("")) {
                notificationId = Integer.parseInt(senderId.substring(senderId.length() - 9));
            }

            if (type.equals("report")) {
                notificationId = Integer.parseInt(senderId.substring(senderId.length() - 6));
                notificationId = notificationId + 101;

            }

            if (type.equals("report") && isNotificationVisible(notificationId)) {
                return;
            }

            SharedPreferences prefe = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
            String text2 = prefe.getString("hideList", "");
            Boolean letMeIn = prefe.getBoolean("letmein", false);

            // hidden chats only get a plain alert unless they are unlocked
            if (!text2.contains(senderId + ",") || (text2.contains(senderId + ",") && letMeIn)) {
                String muted = prefe.getString("mute", "");
                if (!muted.contains(senderId + ",")) {


                    Intent intent = new Intent(mContext, TC.class);
                    String idss2 = "";
                    switch (type) {
                        case "like_picture":
                            intent = new Intent(mContext, LP.class);
                            intent.putExtra("subject", "indirect");
                            intent.putExtra("userid", session.getBackData("mynumber"));
                            intent.putExtra("tab_no", "11");

                            idss2 = idss;
                            break;
                        case "liked":
                            idss2 = "";
                            intent = new Intent(mContext, Comments.class);
                            intent.putExtra("topic", url);
                            intent.putExtra("id", idss);
                            break;
                        case "follow":
                            Intent intent1 = new Intent(mContext, UP.class);
                            intent1.putExtra("id", senderId);
                        case "inform":
                            intent = new Intent(mContext, UP.class);
                            intent.putExtra("id", senderId);
                            idss2 = idss;
                            break;
                        default:
                            intent.putExtra("id", senderId);
                            idss2 = idss;
                            break;

                    }
                    intent.setAction(Long.toString(System.currentTimeMillis()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (senderId.startsWith("+")) {
                        notificationTitle = session.getNames(senderId);
                        if (notificationTitle.equals("user")) {
                            if (viral_name != null) {
                                notificationTitle = viral_name;
                            }
                        }
                    } else {
                        notificationTitle = pref.getString("name", "Unkown group");
                        notificationText = session.clear_string(notificationTitle);
                        notificationTitle = notificationText;
                        idss2 = session.getNames(extraIdl);
                        if (idss2 == null) {
                            idss2 = extraIdl;
                        }
                        idss2 = idss2 + " - ";
                    }
                    notificationText = idss2 + msg;

                    if (Notif.equals("on")) {
                        if (type.equals("Kick")) {
                            uris = Uri.parse("android.resource://com.pridalin/" + R.raw.kick_il);
                        } else {
                            uris = Settings.System.DEFAULT_NOTIFICATION_URI;
                        }
                    }


                    int notifVisible = numb;


                    Spanned ds2 = session.htmlformString(notificationTitle);


                    RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.custom_notification);
                    contentView.setImageViewBitmap(R.id.image, myBitmap);
                    contentView.setTextViewText(R.id.title, ds2);
                    contentView.setTextViewText(R.id.times, strDate);
                    contentView.setTextViewText(R.id.text, session.clear_string(notificationText.replace("&nbsp;", " ").replace("<br>", "\n")));
                    if (notifVisible == 0) {
                        contentView.setViewVisibility(R.id.notif, View.GONE);
                        notifVisible = 1;
                    }

                    String name1 = "my_channel_01" + notificationId;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        showNotification(mContext, notificationTitle, notificationText, intent, notificationId, notifVisible);
                        return;
                    }
                    contentView.setTextViewText(R.id.notif, numb + "");
                    final PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT);


                    Notification builder = new NotificationCompat.Builder(mContext, name1)
                            .setSmallIcon(R.drawable.box_not)
                            .setLargeIcon(myBitmap)
                            .setContentTitle(notificationTitle)
                            .setContentText(session.clear_string(notificationText.replace("&nbsp;", " ").replace("<br>", "\n")))
                            .addAction(R.drawable.box_not, notifVisible + " unread message", contentIntent)
                            .setTicker("New message recieved from " + notificationTitle)
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setVibrate(vibrate)
                            .setAutoCancel(true)
                            .setContent(contentView)
                            .setContentIntent(contentIntent)
                            .setSound(uris)
                            .build();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        builder.bigContentView = contentView;

                    NotificationManager notificationmanager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationmanager.notify(notificationId, builder);

                    notificationTarget = new NotificationTarget(mContext, R.id.image, contentView, builder, notificationId);
                    final String image_urll = image_url;
                    Handler mainHandler = new Handler(mContext.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            requestOptions = new RequestOptions();
                            requestOptions.placeholder(R.color.dark_background);
                            requestOptions.error(R.color.dark_background);
                            requestOptions.circleCrop();

                            Glide.with(mContext)
                                    .setDefaultRequestOptions(requestOptions)
                                    .asBitmap()
                                    .load(image_urll)
                                    .into(notificationTarget);

                        }
                    };
                    mainHandler.post(myRunnable);
                }
            } else {


                //Alert without notification

                session.AlertwNot(numb + " new Messge", notificationId);
            }
        }
    }

    public void showNotification(Context cxt, String
            title, String contentText, Intent intent, int notificationId, int notifVisible) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager manager = (NotificationManager) cxt.getSystemService(Context.NOTIFICATION_SERVICE);
            final PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationChannel notificationChannel = new NotificationChannel("channel-01", "Channel Name", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(notificationChannel);
            RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.custom_notification);
            contentView.setImageViewBitmap(R.id.image, myBitmap);
            contentView.setTextViewText(R.id.title, notificationTitle);
            contentView.setTextViewText(R.id.times, strDate);
            contentView.setTextViewText(R.id.text, session.clear_string(notificationText.replace("&nbsp;", " ").replace("<br>", "\n")));
            if (notifVisible == 0) {
                contentView.setViewVisibility(R.id.notif, View.GONE);
                notifVisible = 1;
            }

            contentView.setTextViewText(R.id.notif, notifVisible + "");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(cxt, "channel-01")
                    .setSmallIcon(R.drawable.box_not)
                    .setContentTitle(title)
                    .setLargeIcon(myBitmap)
                    .setContentTitle(notificationTitle)
                    .setContentText(session.clear_string(notificationText.replace("&nbsp;", " ").replace("<br>", "\n")))
                    .addAction(R.drawable.box_not, notifVisible + " unread message", contentIntent)
                    .setTicker("New message recieved from " + notificationTitle)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVibrate(vibrate)
                    .setAutoCancel(true)
                    .setContent(contentView)
                    .setContentIntent(contentIntent)
                    .setSound(uris)
                    .setContentText(contentText);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(cxt);

            stackBuilder.addNextIntent(intent);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            builder.setContentIntent(resultPendingIntent);

            manager.notify(notificationId, builder.build());
        }
    }


}
