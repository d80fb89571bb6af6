/*
 * Handles one incoming chat payload per start. onStartCommand parses the JSON string extra "msg"
 * and, for a logged-in session whose sender passes the comma-list check, branches on its "subject"
 * field. Each branch mixes three kinds of work: writes to the per-sender ChatList table (read
 * ticks, reactions, new rows through run_method), "PridalinMessage" local broadcasts tagged with a
 * "data_num" code, and display_notification. display_notification picks the target screen and
 * text, then posts through showNotification on Android O and later, or through a RemoteViews
 * builder with a Glide-loaded avatar below that. readMessage sends a "check_post" receipt back,
 * either straight to Firebase Realtime Database or through SendMess. Fields such as chatList,
 * viral_name, Notif, notificationTitle, notificationText, myBitmap and sound carry state from
 * onStartCommand into these helpers within one command.
 */
package com.pridalin.Service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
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
import com.pridalin.SA;
import com.pridalin.TC;
import com.pridalin.UP;
import com.pridalin.database.ChatList;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * A started service only: onBind returns null, and each command ends with stopSelf, so nothing
 * keeps it alive between payloads.
 */
public class ChatService extends Service{
    SM session;
    /**
     * chatList and tableName are set per command in onStartCommand; run_method and the receipt
     * branches write through chatList, so they can only run after that assignment.
     */
    ChatList chatList; String tableName;
    String imagePath;String viral_name;
    /**
     * Used only by readMessage, for writing receipts directly into the Realtime Database.
     */
    private FirebaseDatabase mFirebaseInstance = FirebaseDatabase.getInstance();
    /**
     * Android vibration pattern of alternating off and on durations in milliseconds: wait 0,
     * vibrate 100, pause 200, vibrate 300.
     */
    long[] vibrate = new long[]{0, 100, 200, 300};
    Calendar c = Calendar.getInstance();
    Uri sound=null;
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm aa", Locale.US);
    /**
     * Formatted once when the instance is built, so every notification from this instance shows
     * that creation time, not the moment it is posted; at 14:05 the "HH:mm aa" pattern gives
     * "14:05 PM".
     */
    String strDate = sdf.format(c.getTime());
    NotificationTarget notificationTarget;
    RequestOptions requestOptions;
    private static final String userid = "id";
    /**
     * Notif holds the "Notification" setting read in onStartCommand; notificationTitle,
     * notificationText and myBitmap are filled by display_notification and then read again by
     * showNotification, so their order of assignment matters.
     */
    String Notif,notificationText,notificationTitle;Bitmap myBitmap;
    /**
     * Looks up the activity behind the package's launch intent and disables that component with
     * DONT_KILL_APP, removing the launcher entry without stopping the process; any exception,
     * including the NullPointerException raised when there is no launch intent, is only printed.
     */
    public void hideAppIcon(Context pk) {
        try {
            PackageManager p = pk.getPackageManager();
            ComponentName cn = new ComponentName(pk, p.getLaunchIntentForPackage(pk.getPackageName()).getComponent().getClassName());
            p.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Empty constructor; all per-instance state comes from the field initialisers above and from
     * onStartCommand.
     */
    public ChatService() {

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Created before the try block because the catch handler at the end also logs through
        // session.
        session=new SM(this);
       // On Android O and later this call runs before the payload is parsed, so it happens even
       // when parsing later throws.
       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           SendMess.showForeground(this, 1, "Receiving message");
        }

        // Any failure from here on, including a missing or malformed "msg", ends in the outer
        // catch, which logs the error and still reaches stopSelf.
        String messages=intent.getStringExtra("msg");
        try{

        if(session.isLoggedIn()){
                // JSONObject.getString throws for absent keys, so every key read below (subject,
                // sender_id, viral_name, complete_mess, image_url, id_no, time, extraStr,
                // file_size, bmpstring) must be present or the whole command is abandoned.
                JSONObject jSON = new JSONObject(messages);
                String sub=jSON.getString("subject");
                // The stored string is matched as comma-terminated entries: a sender id is skipped
                // when "id," occurs anywhere in it.
                String blockedIds=getSharedPreferences("loginDetail", MODE_PRIVATE).getString("phone_number", "");
                if(sub!=null && !sub.equals("")){
                    String id=jSON.getString("sender_id");
                    viral_name=jSON.getString("viral_name");
                    String uname=AppController.getInstance().getUserNames();
                    // Table name is "c" plus the sender id with every "+" removed, e.g. sender
                    // "+123" gives table "c123"; groups without "+" keep their id as is.
                    tableName="c"+id.replace("+","");
                    chatList=new ChatList(this,tableName);
                    chatList.getAllData();
                    // An "unblock" subject is processed even when the sender matches the comma
                    // list, so that message can always get through.
                    if(!blockedIds.contains(id+",") || sub.equals("unblock")){
                        SharedPreferences pref = getSharedPreferences("settings", MODE_PRIVATE);
                        // Only these exact font tag spellings are stripped; any other HTML stays
                        // in the text passed on to storage and notifications.
                        String complete_mess=jSON.getString("complete_mess").replace("<font color =\"#808080\">","").replace("<font color =\"#000000\">","").replace("</font>","");
                        String image_url =jSON.getString("image_url");
                        String id_no=jSON.getString("id_no");
                        String time=jSON.getString("time");
                        try {
                            if(jSON.getString("viral_name")!=null){
                                // For ids starting with "+", the payload's viral_name is saved as
                                // "name" in that sender's "<id>info" preferences; the inner try
                                // keeps a failure here from aborting the message.
                                if(id.startsWith("+")){
                                       SharedPreferences pk =  getSharedPreferences(id+"info", MODE_PRIVATE);
                                        SharedPreferences.Editor edits = pk.edit();
                                        edits.putString("name",jSON.getString("viral_name"));
                                        edits.apply();
                                }
                             }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Read before any branch calls display_notification, which compares Notif
                        // with "on" to decide whether a sound is attached.
                        Notif= pref.getString("Notification", "on");
                        String extraStr ="";String file_size="";
                        // Empty payload values fall back to defaults: extraStr and file_size stay
                        // "", bmpstring becomes "000".
                        String bmpstring="000";
                      if(!(jSON.getString("extraStr").equals("")))
                            extraStr =jSON.getString("extraStr");
                     if(!(jSON.getString("file_size").equals("")))
                            file_size =jSON.getString("file_size");
                      if(!(jSON.getString("bmpstring").equals("")))
                            bmpstring=jSON.getString("bmpstring");
                        switch (sub){
                            // These social subjects only raise a notification and store nothing;
                            // "liked" passes id_no through as id_post so the Comments screen
                            // receives the post id, and "follow" replaces the text with a fixed
                            // phrase.
                            case "like_picture":
                                display_notification(complete_mess,image_url,id,sub,"",extraStr);
                                break;
                            case "inform":
                                display_notification(complete_mess,image_url,id,sub,"",extraStr);
                                break;
                            case "liked":
                                display_notification(complete_mess,image_url,id,sub,id_no,extraStr);
                                break;
                            case "follow":
                                display_notification("Followed you",image_url,id,sub,"",extraStr);
                                break;
                            // Delivery or read receipt for one of our messages: an empty image_url
                            // stores complete_mess plus "on" (id "42" becomes "42on"), a non-empty
                            // one stores "read". readMessage fills image_url with readerId, which
                            // is empty unless the reader had this chat open.
                            case "check_post":
                                if(image_url.equals("")) {
                                    chatList.updateFirstCheck(complete_mess, complete_mess + "on");
                                }else{
                                    chatList.updateFirstCheck(complete_mess, "read");
                                }
                                if((!uname.equals("") || !uname.equals("null")) && id.equals(uname)) {
                                    // The open chat screen is told only when it is the top
                                    // activity; data_num 0 carries the message id in "dates_num".
                                    if (session.getCurrentTopActivity().equals("com.pridalin.MessageActivity")) {
                                        Intent intentMes = new Intent("PridalinMessage");
                                        intentMes.putExtra("data_num", 0);
                                        intentMes.putExtra("dates_num", complete_mess);
                                        intentMes.putExtra("userid", id);
                                        intentMes.putExtra("image_url", image_url);
                                        LocalBroadcastManager.getInstance(this).sendBroadcast(intentMes);
                                    }
                                }
                                // The "Message Delivered" notification appears only while the app
                                // is in the background and the "delivery" setting is "off", which
                                // is also the default.
                                if(session.isApplicationBroughtToBackground()) {
                                    if (pref.getString("delivery", "off").equals("off")) {
                                        SharedPreferences pk = getSharedPreferences(id+"info", MODE_PRIVATE);
                                        String photo = pk.getString("photo", "");
                                        display_notification("Message Delivered to " + session.htmlformString(session.getNames(id)), photo, id, "report","",extraStr);
                                    }
                                }
                                if(session.getCurrentTopActivity().equals("com.pridalin.SA")) {
                                    session.notifyAllAct("Update",id);
                                }
                                break;
                            // Stores the reaction on message id_no and always broadcasts data_num
                            // 8, whether or not a chat screen is listening; a "report"
                            // notification follows only when the screen is off or the app is
                            // backgrounded.
                            case "emotions":
                                chatList.updateEmotions(id_no, complete_mess);
                                Intent data_func = new Intent("PridalinMessage");
                                data_func.putExtra("data_num", 8);
                                data_func.putExtra("userid", id);
                                data_func.putExtra("dates_num", complete_mess);
                                LocalBroadcastManager.getInstance(this).sendBroadcast(data_func);
                                if(!session.screenStatus() || session.isApplicationBroughtToBackground()) {
                                    SharedPreferences pk = getSharedPreferences(id+"info", MODE_PRIVATE);
                                    String photo = pk.getString("photo", "");
                                    display_notification(session.getNames(id) + " reacted on your message", photo, id, "report","",extraStr);
                                }
                                break;
                            case "Text":
                            case "Contact":
                            case "Photos":
                            case "Sticker":
                                    // These four subjects share one path. The image URL is built
                                    // from SM.urls plus "images/". Read receipts go out only for
                                    // ids starting with "+"; display_notification treats those as
                                    // single users and the rest as groups.
                                    String post_image = SM.urls+"images/" + image_url;if(id.startsWith("+")) readMessage(id_no, id);
                                    complete_mess = complete_mess.trim();
                                      // With the screen on and the app in front, a message from
                                      // the chat already open in MessageActivity is passed on as
                                      // broadcast data_num 4 instead of a notification; every
                                      // other case notifies.
                                      if(session.screenStatus() && !session.isApplicationBroughtToBackground()){
                                          session.showLog(uname+ "--" +id);
                                            session.showLog(session.getCurrentTopActivity());
                                          if((uname.equals(id))
                                                  && (session.getCurrentTopActivity().equals("com.pridalin.MessageActivity"))
                                                  && (!session.getCurrentTopActivity().equals("com.pridalin.MessageActivity") || uname.equals(id))){
                                              session.showLog("2");
                                              Intent intentMes = new Intent("PridalinMessage");
                                              intentMes.putExtra("data_num", 4);
                                              intentMes.putExtra("userid", id);
                                              LocalBroadcastManager.getInstance(this).sendBroadcast(intentMes);
                                              if(Notif.equals("on") && sub.equals("Kick")) {
                                                          try {
                                                              Uri kick_noti = Uri.parse("android.resource://"
                                                                      + "com.pridalin" + "/" + R.raw.kick_sound);
                                                              Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), kick_noti);
                                                              ringtone.play();
                                                          }catch (Exception e){
                                                              e.printStackTrace();
                                                          }
                                                      }
                                          }else{
                                              session.showLog("1");
                                              display_notification(""+complete_mess,post_image,id,sub,"",extraStr);
                                          }
                                      }else{
                                         session.showLog("0");
                                          display_notification(""+complete_mess,post_image,id,sub,"",extraStr);
                                      }
                                // Senders listed in the comma-terminated "hideList" of the
                                // "setting" preferences are kept out of the recent list but still
                                // stored and broadcast.
                                SharedPreferences pk = getSharedPreferences("setting", MODE_PRIVATE);
                                String hide = pk.getString("hideList", "");
                                if(!hide.contains(id+",")) {
                                    session.save_Recent(id, this);
                                }
                                session.notifyAllAct("AddNew",id);
                                // complete_mess is passed both as the displayed message and as
                                // messageArea, since text-like subjects have no local file path.
                                run_method(complete_mess,sub,id,complete_mess,"",time,extraStr,file_size,bmpstring,id_no);
                                break;
                            // Unlike the text path, this branch tests the keyguard rather than
                            // session.screenStatus(); an open chat with this sender gets broadcast
                            // data_num 11 and the kick ringtone when notifications are on,
                            // otherwise a notification is shown.
                            case "Kick":
                                complete_mess = complete_mess.trim();
                                KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                                if (!myKM.inKeyguardRestrictedInputMode() && !session.isApplicationBroughtToBackground()) {
                                    if ((uname.equals(id))
                                            && (session.getCurrentTopActivity().equals("com.pridalin.MessageActivity"))
                                            && (!session.getCurrentTopActivity().equals("com.pridalin.MessageActivity") || uname.equals(id))) {
                                            Intent intentMes = new Intent("PridalinMessage");
                                            intentMes.putExtra("data_num", 11);
                                            intentMes.putExtra("userid", id);
                                            LocalBroadcastManager.getInstance(this).sendBroadcast(intentMes);
                                        if (Notif.equals("on") && sub.equals("Kick")) {
                                            try {
                                                Uri kick_noti = Uri.parse("android.resource://"
                                                        + "com.pridalin" + "/" + R.raw.kick_sound);
                                                Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), kick_noti);
                                                ringtone.play();
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        display_notification("" + complete_mess, image_url, id, sub,"",extraStr);
                                    }
                                }else {
                                    display_notification("" + complete_mess, image_url, id, sub,"",extraStr);
                                }
                                break;
                            case "read":
                                // complete_mess is a comma-separated list of message ids; "5,6"
                                // gives two broadcasts and two table updates, and an empty string
                                // still yields one pass with an empty id, because split returns a
                                // single empty element.
                                String ids[]=complete_mess.split(",");
                                Log.e("updateFirstCheck: ",complete_mess );
                                    for(String readId:ids) {
                                        Intent data = new Intent("PridalinMessage");
                                        data.putExtra("data_num", 1);
                                        data.putExtra("dates_num", readId);
                                        data.putExtra("userid", id);
                                        LocalBroadcastManager.getInstance(this).sendBroadcast(data);
                                        chatList.updateFirstCheck(readId, "read");
                                    }

                                if(session.getCurrentTopActivity().equals("com.pridalin.SA")) {
                                    session.notifyAllAct("Update",id);
                                }

                                // Read notifications follow the delivery rule above, except they
                                // also appear when the screen is off.
                                if(!session.screenStatus()|| session.isApplicationBroughtToBackground()) {
                                    if(pref.getString("delivery", "off").equals("off")) {
                                        SharedPreferences p  = getSharedPreferences(id+"info", MODE_PRIVATE);
                                        String photo = p.getString("photo", "");
                                        display_notification("Message Read by " + session.htmlformString(session.getNames(id)), photo, id, "report","",extraStr);
                                    }
                                }

                                break;
                            default:
                                // File-carrying subjects reach this branch. The file name is the
                                // text after the last "/": "a/b/c.jpg" gives "c.jpg", and text
                                // with no "/" is used whole because lastIndexOf returns -1.
                                String filename=complete_mess.substring(complete_mess.lastIndexOf("/") + 1);
                                // Both id and filename are joined into imagePath below, so each
                                // must be a single path segment; otherwise the message is dropped
                                // without storing or notifying.
                                if(!isPathSegment(id) || !isPathSegment(filename)) {
                                    session.showLog(" Chatservice invalid file name");
                                    break;
                                }
                                // The "!" marks the size once run_method appends it to the time
                                // string, e.g. time "10:00" and size "2MB" become "10:00!2MB".
                                file_size="!"+file_size;
                                if(id.startsWith("+")) readMessage(id_no, id);
                                // With the screen on and the app in front, the condition notifies
                                // in every case except one: the sender's chat is open in
                                // MessageActivity while Constants.apprunning is true.
                                if(session.screenStatus()  && !session.isApplicationBroughtToBackground()) {
                                    if(!uname.equals(id) || uname.equals("")
                                            || !session.getCurrentTopActivity().equals("com.pridalin.MessageActivity") && uname.equals(id)
                                            || session.getCurrentTopActivity().equals("com.pridalin.MessageActivity") && uname.equals(id)
                                                    && !Constants.apprunning) {
                                            display_notification("" + complete_mess, image_url, id, sub,"",extraStr);
                                    }
                                }
                                else {
                                    display_notification("" + complete_mess, image_url, id, sub,"",extraStr);
                                }

                                // Local target path inside the sender's folder; createFile runs on
                                // that folder before DownloadService is asked to write the file.
                                imagePath= session.userFile(id)+"/"+filename;
                                session.createFile(session.userFile(id));
                                String datatype=sub.trim();
                                // The stored unique number is id_no with "2" appended, e.g. "17"
                                // becomes "172", so this file row's key differs from the raw
                                // payload id.
                                run_method(imagePath,datatype,id,imagePath,complete_mess,time,extraStr,file_size,bmpstring,id_no+"2");
                                SharedPreferences pk1 = getSharedPreferences("setting", MODE_PRIVATE);
                                String hide1 = pk1.getString("hideList", "");
                                if(!hide1.contains(id+",")) {
                                    session.save_Recent(id, this);
                                }
                                if(session.getCurrentTopActivity().equals("com.pridalin.SA")) {
                                    session.notifyAllAct("AddNew",id);
                                }
                                // Files download automatically only while the "auto" setting is
                                // "off", its default; "Location" messages never start
                                // DownloadService.
                                if(pref.getString("auto", "off").equals("off") && !sub.equals("Location")) {
                                    Intent mIntent = new Intent(this, DownloadService.class);
                                    mIntent.putExtra("complete_mess", complete_mess);
                                    mIntent.putExtra("filName", imagePath);
                                    mIntent.putExtra("FixedName", id);
                                    startService(mIntent);
                                }
                                break;
                                }
                }
                }
          }else{
            session.showLog("not logged in");
        }
        }catch (Exception e){
            e.printStackTrace();
            session.showLog( " Chatservice error "+e.getMessage());
        }
        // Runs after every command, whether it succeeded, was skipped or failed; START_NOT_STICKY
        // keeps the system from recreating the service if it is killed.
        stopSelf();
        return START_NOT_STICKY;
    }
    /**
     * True when the name has no "/" or "\" and is not "." or ".."; "img.jpg" passes, "../x" and
     * "a\b" fail, and an empty name passes.
     */
    private static boolean isPathSegment(String name) {
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !name.equals(".") && !name.equals("..");
    }
    /**
     * Saves the sender's unread count into Constants.unreadMessList, resets it to 0, then cancels
     * both notification ids display_notification uses: "+10123456789" cancels 123456789 and 456789
     * + 101 = 456890. Ids shorter than nine characters or ending in non-digits throw from
     * substring or parseInt.
     */
    public void clear_notification(String id){
        SharedPreferences p = getSharedPreferences(id+"info", MODE_PRIVATE);
        Constants.unreadMessList=p.getInt("number", 0);
        SharedPreferences.Editor editor = p.edit();
        editor.putInt("number", 0);
        editor.apply();
        int notificationId = Integer.parseInt(id.substring(id.length() - 9));
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
        notificationId = Integer.parseInt(id.substring(id.length() - 6))+101;
        notificationManager.cancel(notificationId);
    }
    /**
     * FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Service context, which
     * has no task of its own.
     */
    private void redirectToHome() {
        Intent intent = new Intent(this, SA.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    /**
     * Removes every "id," occurrence from the comma-terminated "username" list in the
     * "recenet_chat" preferences.
     */
    public void close_ChatSession(String notification_userId){
        SharedPreferences recent=getSharedPreferences("recenet_chat",MODE_PRIVATE);
        String already_there=recent.getString("username","");
        SharedPreferences.Editor editor = recent.edit();
        editor.putString("username",already_there.replace(notification_userId+",", ""));
        editor.apply();
    }
    /**
     * Stores one received message and tells any open chat screen about it. For Image, Audio, Video
     * and File, the stored text becomes the original payload text while messageArea keeps the
     * local path. Relies on chatList having been set by onStartCommand.
     */
    private void run_method(String messageArea,String datatype,String sender_id,String complete_mess,
                            String complete_mess_orignal,String time,String extraStr,String file_size,String bmp,String id_no) {
        if (datatype.equals("Image")||datatype.equals("Audio")||datatype.equals("Video")||datatype.equals("File")){
            complete_mess=complete_mess_orignal;
        }
        // The time field carries extra data appended to it: the size suffix always, then "-" plus
        // extraStr for senders without "+", e.g. "10:00" plus "" plus "-x" gives "10:00-x".
        time+=file_size;
        if(!sender_id.contains("+")){
            time+="-"+extraStr;
        }
        Intent data = new Intent("PridalinMessage");
        data.putExtra("data_num", 2);
        data.putExtra("messageRec", complete_mess);
        data.putExtra("subject",datatype);
        data.putExtra("messageArea",messageArea);
        data.putExtra("time", time);
        data.putExtra("userid",sender_id);
        data.putExtra("bmpstring",bmp);
        data.putExtra("uniquenum",id_no);
        // The broadcast (data_num 2) goes out before the row is written, so a listening screen can
        // show the message even if the insert later fails.
        LocalBroadcastManager.getInstance(this).sendBroadcast(data);
        session.showLog(complete_mess);
        // The same id_no fills three columns; "reciever" and "rec" mark the row as incoming.
        chatList.insert(complete_mess,datatype,time,"reciever",messageArea,"rec",bmp,"","",id_no,id_no,id_no);
    }
    /**
     * PendingIntent.FLAG_NO_CREATE returns null instead of creating one, so this is true only when
     * a PendingIntent for MessageActivity with this request code already exists.
     */
    private boolean isNotificationVisible(int notificationId) {
        Intent intents = new Intent(this, MessageActivity.class);
        PendingIntent pending = PendingIntent.getActivity(this, notificationId, intents,  PendingIntent.FLAG_NO_CREATE);
        return pending != null;
    }
    /**
     * Posts one notification for a sender or group id. Senders whose "id," appears in the
     * "chat_list" string of the "favourite" preferences get nothing. groupNum carries the sender
     * id inside a group and is turned into a name prefix for the text.
     */
    public void display_notification(String complete_mess,String image_url,String number,String subject,String id_post,String groupNum) {
        SharedPreferences favourite=getSharedPreferences("favourite", MODE_PRIVATE);
        String mutedList=favourite.getString("chat_list", "");
        if(!mutedList.contains(number+",")) {
            SharedPreferences pk = getSharedPreferences(number+"info", MODE_PRIVATE);
            String photo = pk.getString("photo", "");
            int number_chat = pk.getInt("number", 0) + 1;
            String action=subject;
            // System-style subjects show no count and leave the stored counter alone; every other
            // subject increments "number" in "<id>info", e.g. a stored 2 becomes 3, and that value
            // is shown.
            if (action.equals("group_not") || action.equals("new_group") || action.equals("add_member") || action.equals("inform") || action.equals("check_post") || action.equals("like_picture") || action.equals("report")|| action.equals("liked")|| action.equals("Kick") || action.equals("follow")) {
                number_chat = 0;
            } else {
                SharedPreferences.Editor editor = pk.edit();
                number_chat = pk.getInt("number", 0) + 1;
                editor.putInt("number", number_chat);
                editor.apply();
            }
            // A bundled placeholder avatar: group icon for ids without "+", account icon
            // otherwise.
            if (!number.startsWith("+")) {
                myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.group);
            } else {
                myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.account);
            }
            // The fixed value is used only when the id is empty. Otherwise the last nine
            // characters are parsed, e.g. "+10123456789" gives 123456789, which always fits in an
            // int. Shorter or non-numeric ids throw, and the exception ends the command in
            // onStartCommand's catch.
            int notificationId = 378245390;
            if (!number.equals("")) {
                notificationId = Integer.parseInt(number.substring(number.length() - 9));
            }
            // Receipts use a second id, the last six digits plus 101 (456789 becomes 456890), so
            // they do not replace the same sender's message notification.
            if (subject.equals("report")) {
                notificationId = Integer.parseInt(number.substring(number.length() - 6)) + 101;
            }
            if (subject.equals("report") && isNotificationVisible(notificationId)) {
                return;
            } else {
                SharedPreferences p = getSharedPreferences("setting", MODE_PRIVATE);
                String muteOrNot = p.getString("hideList", "");
                Boolean letMe=p.getBoolean("letmein", false);
                // The condition reduces to: id in "hideList" and "letmein" false; that case gets
                // only session.AlertwNot with the count, not a full notification.
                if (muteOrNot.contains(number + ",") && (!muteOrNot.contains(number + ",") || !letMe)){
                    session.AlertwNot(number_chat + " new Messge", notificationId);
                } else {
                    String mute = p.getString("mute", "");
                    // Ids in the comma-terminated "mute" list get no notification of any kind,
                    // though their counter was already raised above.
                    if (!mute.contains(number + ",")) {
                        Intent mess;
                        // Chooses the screen a tap opens; every subject without its own case,
                        // including chat messages, opens TC with the sender id.
                        switch (subject) {
                            case "like_picture":
                                mess = new Intent(this, LP.class);
                                mess.putExtra("subject", "indirect");
                                mess.putExtra("userid", session.getBackData("mynumber"));
                                mess.putExtra("tab_no", "11");
                                break;
                            case "liked":
                                mess = new Intent(this, Comments.class);
                                mess.putExtra("topic", image_url);
                                mess.putExtra("id", id_post);
                                // Cleared after being copied into the intent so the post id is not
                                // used below as a text prefix.
                                id_post = "";
                                break;
                            case "follow":
                                mess = new Intent(this, UP.class);
                                new Intent(this, UP.class).putExtra("id", number);
                                mess.putExtra("id", number);
                                break;
                            case "inform":
                                mess = new Intent(this, UP.class);
                                mess.putExtra("id", number);
                                break;
                            default:
                                mess = new Intent(this, TC.class);
                                mess.putExtra("id", number);
                                break;
                        }
                        // A unique action makes each Intent distinct under Intent.filterEquals, so
                        // a PendingIntent made from it does not reuse or overwrite one made for an
                        // earlier notification.
                        mess.setAction(Long.toString(System.currentTimeMillis()));
                        mess.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mess.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (number.startsWith("+")) {
                            // For single users the stored contact name is used; when that lookup
                            // returns the literal "user", the payload's viral_name takes over if
                            // one was read.
                            notificationTitle = session.getNames(number);
                            if (notificationTitle.equals("user")) {
                                if (viral_name != null) {
                                    notificationTitle = viral_name;
                                }
                            }
                        } else {
                            // For groups the title is the stored group name, and the text gains a
                            // "sender - " prefix built from the name lookup of groupNum, or from
                            // groupNum itself when the lookup returns null.
                            notificationTitle = session.clear_string(pk.getString("name", "Unkown group"));
                            notificationText = notificationTitle;
                            // In a group the message text is prefixed with the sender's name
                            String names = session.getNames(groupNum);
                            if (names == null) {
                                id_post = groupNum + " - ";
                            } else {
                                id_post = names + " - ";
                            }
                            notificationTitle = notificationText;
                        }
                        // Media subjects show only their type word, e.g. a group "Photos" message
                        // reads "sender - Photos"; a Kick with complete_mess "40" reads " Kicked
                        // you [speed 40 km]".
                        notificationText = id_post + complete_mess;
                        switch (subject) {
                            case "Photos":
                            case "Video":
                            case "Audio":
                            case "Image":
                            case "Contact":
                            case "Sticker":
                                notificationText = id_post + subject;
                                break;
                            case "Kick":
                                notificationText = id_post + " Kicked you [speed " + complete_mess + " km]";
                                break;
                        }

                        // sound changes only when Notif is "on"; otherwise it keeps whatever it
                        // last held, null for a new instance.
                        if (Notif.equals("on")) {
                            if (subject.equals("Kick")) {
                                sound = Uri.parse("android.resource://"
                                        + "com.pridalin" + "/" + R.raw.kick_sound);
                            } else {
                                sound = Settings.System.DEFAULT_NOTIFICATION_URI;
                            }
                        }

                        Spanned title_content = session.htmlformString(notificationTitle);
                        RemoteViews remoteViews = new RemoteViews(this.getPackageName(),
                                R.layout.custom_notification);
                        remoteViews.setImageViewBitmap(R.id.image, myBitmap);
                        remoteViews.setTextViewText(R.id.title, title_content);
                        remoteViews.setTextViewText(R.id.times, strDate);
                        remoteViews.setTextViewText(R.id.text,session.clear_string(notificationText.replace("&nbsp;", " ").replace("<br>", "\n")));
                        // A zero count hides the badge view, and the action label then says 1
                        // rather than 0.
                        int shown_count = number_chat;
                        if (number_chat == 0) {
                            remoteViews.setViewVisibility(R.id.notif, View.GONE);
                            shown_count = 1;
                        }
                        // The per-id channel name is used only by the pre-O builder below, where
                        // the compat library ignores channels.
                        String chanel_id = "my_channel_01"+notificationId;
                        // From Android O onward the notification goes through showNotification
                        // instead, and the Glide avatar load below is not run.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            showNotification(this, notificationTitle, notificationText, mess, notificationId,shown_count);
                        } else {
                            remoteViews.setTextViewText(R.id.notif, number_chat + "");
                            // Request code 0 with FLAG_UPDATE_CURRENT; since each intent has its
                            // own action, earlier notifications keep their own targets.
                            PendingIntent notificationIntent = PendingIntent.getActivity(this, 0, mess,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, chanel_id)
                                    .setSmallIcon(R.drawable.box_not)
                                    .setLargeIcon(myBitmap)
                                    .setContentTitle(notificationTitle)
                                    .setContentText(session.clear_string(notificationText.replace("&nbsp;", " ").replace("<br>", "\n")))
                                    .addAction(R.drawable.box_not, shown_count + " unread message", notificationIntent)
                                    .setTicker("New message recieved from " + notificationTitle)
                                    .setPriority(Notification.PRIORITY_HIGH)
                                    .setVibrate(vibrate)
                                    .setAutoCancel(true)
                                    .setContent(remoteViews)
                                    .setContentIntent(notificationIntent)
                                    .setSound(sound);

                            Notification m_notification = builder.build();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                // bigContentView gives the expanded notification the same custom
                                // layout as the collapsed one.
                                m_notification.bigContentView = remoteViews;
                            }

                            final NotificationManager notificationManager = (NotificationManager) getSystemService(
                                    Context.NOTIFICATION_SERVICE);
                            // Posted first with the placeholder avatar; the NotificationTarget
                            // below reposts under the same id once Glide has the photo.
                            notificationManager.notify(notificationId, m_notification);

                            final String photoUrl = photo;
                            notificationTarget = new NotificationTarget(
                                    this,
                                    R.id.image,
                                    remoteViews,
                                    m_notification,
                                    notificationId);
                            // The Glide load is posted to the main looper's Handler; the photo is
                            // circle-cropped, and a dark colour shows while it loads or if it
                            // fails.
                            new Handler(getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    requestOptions = new RequestOptions();
                                    requestOptions.placeholder(R.color.dark_background);
                                    requestOptions.error(R.color.dark_background);
                                    requestOptions.circleCrop();
                                    Glide.with(getApplicationContext()).setDefaultRequestOptions(requestOptions).asBitmap()
                                            .load(photoUrl)
                                            .into(notificationTarget);
                                }
                            });
                        }

                    }
                }
            }
        }
    }

    /**
     * Converts session.getTimes() through its decimal string to an int; any value outside int
     * range makes parseInt throw NumberFormatException.
     */
    public int createID(){
        Long tsLong = session.getTimes();
        String ts = tsLong.toString();
        return Integer.parseInt(ts);
    }
    /**
     * Does nothing below Android O. Registers the shared "channel-01" channel at high importance
     * on every call, then builds from the same custom layout, reading myBitmap, notificationTitle
     * and notificationText, which display_notification set just before calling.
     */
    public void showNotification(Context context, String title, String message, Intent intent, int reqCode,int number_chat) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "channel-01";
            String CHANNEL_NAME = "Channel Name";

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            int importance = NotificationManager.IMPORTANCE_HIGH;
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance));
            RemoteViews remoteViews = new RemoteViews(this.getPackageName(),
                    R.layout.custom_notification);
            remoteViews.setImageViewBitmap(R.id.image, myBitmap);
            remoteViews.setTextViewText(R.id.title, notificationTitle);
            remoteViews.setTextViewText(R.id.times, strDate);
            remoteViews.setTextViewText(R.id.text,session.clear_string(notificationText.replace("&nbsp;", " ").replace("<br>", "\n")));
            if (number_chat == 0) {
                remoteViews.setViewVisibility(R.id.notif, View.GONE);
                number_chat = 1;
            }
            remoteViews.setTextViewText(R.id.notif, number_chat + "");

            // Of the repeated builder calls the later ones decide what is shown: the title comes
            // from notificationTitle and the text from the message parameter.
            NotificationCompat.Builder b = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.box_not)
                    .setContentTitle(title)
                    .setLargeIcon(myBitmap)
                    .setContentTitle(notificationTitle)
                    .setContentText(session.clear_string(notificationText.replace("&nbsp;", " ").replace("<br>", "\n")))
                    .addAction(R.drawable.box_not, number_chat + " unread message", pendingIntent)
                    .setTicker("New message recieved from " + notificationTitle)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVibrate(vibrate)
                    .setAutoCancel(true)
                    .setContent(remoteViews)
                    .setContentIntent(pendingIntent)
                    .setSound(sound)
                    .setContentText(message);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

            // Tapping the notification uses this stack-built PendingIntent, which replaces the
            // earlier content intent; the action button still uses the direct pendingIntent.
            stackBuilder.addNextIntent(intent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            b.setContentIntent(resultPendingIntent);
            // Posted under display_notification's per-sender id, so a newer message from the same
            // sender replaces the older notification.
            notificationManager.notify(reqCode, b.build());
        }
    }
    /**
     * Sends a "check_post" receipt for one message. When the reader is not looking at this chat
     * (screen off, another top activity or another open chat), the id is prepended to "idno" in
     * "<user>staytuz", e.g. "3," becomes "4,3,", and readerId stays empty; otherwise readerId is
     * the own "email" parameter.
     */
    public void readMessage(String message_unique,String user_ids){
        String uname=AppController.getInstance().getUserNames();
        String readerId="";
        if(!session.screenStatus()|| !session.getCurrentTopActivity().equals("com.pridalin.MessageActivity") || !uname.equals(user_ids)) {
            SharedPreferences p = getSharedPreferences(user_ids+"staytuz", MODE_PRIVATE);
            String pendingIds= p.getString("idno", "");
            SharedPreferences.Editor edit = p.edit();
            edit.putString("idno",""+message_unique+","+pendingIds);
             edit.apply();
        } else {
            readerId = session.geParams("email");
        }
         int activeUntil=((AppController) this.getApplication()).getUserTym().second;
        // Takes the direct Firebase path only when the stored deadline from getUserTym() is later
        // than session.getTimes(); otherwise the receipt is handed to SendMess.
        if(activeUntil>session.getTimes()) {
                    try {
                        // The receipt fills every key onStartCommand reads with getString, so a
                        // receiver running this handler can parse it and take the "check_post"
                        // branch, where the empty or filled image_url decides between delivered
                        // and read.
                        JSONObject receipt=new JSONObject();
                        receipt.put("complete_mess", message_unique);
                        receipt.put("image_url", readerId);
                        receipt.put("subject", "check_post");
                        receipt.put("id_no", message_unique);
                        receipt.put("time", session.Ctime());
                        receipt.put("extraStr", session.geParams("email"));
                        receipt.put("file_size", "");
                        receipt.put("bmpstring", "");
                        receipt.put("viral_name", session.geParams("name"));
                        receipt.put("a","");
                        Map<String,Object> realTimeUsr = new HashMap<>();
                        Map<String,Object> users = new HashMap<>();
                        receipt.put("sender_id", session.geParams("email"));
                        realTimeUsr.put("id",user_ids);
                        realTimeUsr.put("message",receipt.toString());
                        users.put(message_unique,realTimeUsr);
                        // updateChildren merges only the key for this message id under
                        // users/<user>/for_myself/real_time/<own email>, leaving other pending
                        // entries there in place.
                        mFirebaseInstance.getReference("users")
                                    .child(user_ids).child("for_myself").child("real_time").child(session.geParams("email")).updateChildren(users);
                    }catch (Exception e){
                       session.showLog("json error Chatservice line no 672"+e.getMessage());
                    }
        }else {
            // Fallback carrying the same receipt fields; on Android O and later it is passed to
            // session.SendMess, below that SendMess is started as a plain service.
            Intent mIntent = new Intent(this, SendMess.class);
            mIntent.putExtra("complete_mess", message_unique);
            mIntent.putExtra("subject", "check_post");
            mIntent.putExtra("id_no", message_unique);
            mIntent.putExtra("FixedName", user_ids);
            mIntent.putExtra("image_url", readerId);
            mIntent.putExtra("callback", 0);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                session.SendMess(mIntent);
            }else{
                startService(mIntent);
            }
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
