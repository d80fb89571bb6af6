/*
 * Takes a JSON chat payload from the "msg" extra of a broadcast and acts on it according to its
 * "subject" field. Ordinary and media messages are stored in a per-sender ChatList table and
 * re-broadcast locally. Receipts and reactions update rows that are already stored, and social
 * events only raise a notification. handleMessage parses the payload and dispatches it.
 * readMessage sends a "check_post" receipt back, run_method stores and announces a message, and
 * display_notification builds the system notification, handing off to showNotification on Android
 * O and later. Fields such as mContext, session, chatList, Notif, viral_name, sound, myBitmap,
 * notificationTitle and notificationText are written by earlier steps and read by later ones, so
 * onReceive must run first.
 */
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

/**
 * Per-message state lives in instance fields rather than parameters: handleMessage fills chatList,
 * Notif and viral_name, and display_notification and showNotification then read them.
 */
public class ChatReciever extends BroadcastReceiver {
    private static final String userid = "id";
    Context mContext;
    ChatList chatList;
    SM session;
    String imagePath, Notif, notificationTitle, notificationText;
    /**
     * Android vibration pattern of alternating off/on durations in milliseconds: start at once,
     * buzz 100, pause 200, buzz 300.
     */
    long[] vibrate = new long[]{0, 100, 200, 300};
    /**
     * Stays null unless display_notification finds Notif equal to "on", so the builders'
     * setSound(null) produces no sound.
     */
    Uri sound = null;
    Bitmap myBitmap;
    Calendar c = Calendar.getInstance();
    /**
     * 24-hour hours with an AM/PM marker, for example "14:05 PM".
     */
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm aa", Locale.US);
    /**
     * strDate is formatted once, when the instance is created, and every notification built by
     * this instance shows that same time.
     */
    String strDate = sdf.format(c.getTime()), viral_name, tableName;
    RequestOptions requestOptions;
    NotificationTarget notificationTarget;


    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored before anything else because every helper, preference lookup and broadcast below
        // goes through mContext.
        mContext = context;
        String mess = intent.getStringExtra("msg");
        // The session helper is created for each broadcast and used by every method for login
        // state, names, logs and the foreground checks.
        session = new SM(context);
        handleMessage(mess);
    }

    /**
     * All parsing and dispatch runs inside one try block. A missing key makes getString throw
     * JSONException, and a bad sender id makes display_notification throw, so the whole message is
     * dropped and only logged. Nothing happens when the session is not logged in.
     */
    public void handleMessage(String mess) {

        try {
            if (session.isLoggedIn()) {

                /**
                 * complete_mess: actual msg
                 * sender_id: message sender
                 * id_no: id number of message
                 */
                JSONObject json = new JSONObject(mess);
                // getString never yields null for a present key, so an absent "subject" throws
                // here and an empty subject is simply ignored.
                String subject = json.getString("subject");
                SharedPreferences pref = mContext.getSharedPreferences("loginDetail", Context.MODE_PRIVATE);
                // A comma-terminated list of ids. A sender found in it is skipped entirely unless
                // the subject is "unblock".
                String userData = pref.getString("phone_number", "");

                if (subject != null && !subject.equals("")) {
                    final String senderId = json.getString("sender_id");
                    viral_name = json.getString("viral_name");
                    String userNames = AppController.getInstance().getUserNames();

                    // Per-sender table name: "+919876543210" becomes "c919876543210".
                    tableName = "c" + senderId.replace("+", "");

                    chatList = new ChatList(mContext, tableName);
                    chatList.getAllData();

                    if (!userData.contains(senderId + ",") || subject.equals("unblock")) {
                        SharedPreferences settings = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
                        // "000" is the value passed on as the bitmap string when the payload's
                        // "bmpstring" is empty.
                        String bitmap = "000";

                        // Only these exact font tags are removed, so stored and displayed text
                        // carries no grey or black colour markup.
                        final String complete_mess = json.getString("complete_mess").replace("<font color =\"#808080\">", "")
                                .replace("<font color =\"#000000\">", "").replace("</font>", "");
                        final String image_url = json.getString("image_url");
                        final String id_no = json.getString("id_no");
                        final String time = json.getString("time");

                        try {
                            if (json.getString("viral_name") != null) {
                                // Caches the sender's display name in the "<senderId>info"
                                // preferences, only for ids beginning with "+".
                                // display_notification and the receipt notifications read their
                                // photo from that same file.
                                if (senderId.startsWith("+")) {
                                    SharedPreferences senderInfo = mContext.getSharedPreferences(senderId + "info", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = senderInfo.edit();
                                    editor.putString("name", json.getString("viral_name"));
                                    editor.apply();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Defaults to "on". This controls the kick sound here and whether
                        // display_notification attaches a sound.
                        Notif = settings.getString("Notification", "on");

                        final String extraStr;
                        // These three keys must be present even when empty, otherwise
                        // JSONException ends handling before the switch.
                        if (!json.getString("extraStr").equals("")) {
                            extraStr = json.getString("extraStr");
                        } else {
                            extraStr = "";
                        }

                        String fileSize;
                        if (!json.getString("file_size").equals("")) {
                            fileSize = json.getString("file_size");
                        } else {
                            fileSize = "";
                        }

                        if (!json.getString("bmpstring").equals("")) {
                            bitmap = json.getString("bmpstring");
                        }

                        // Dispatches on the subject string. Any subject not listed falls to the
                        // default branch, which treats complete_mess as a media link to store and
                        // possibly download.
                        switch (subject) {

                            case "Kick": {


                                String msg = complete_mess.trim();


                                KeyguardManager myKM = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
                                // With the device locked or the app in the background, a
                                // notification is always shown.
                                if (myKM.inKeyguardRestrictedInputMode() || session.isApplicationBroughtToBackground()) {
                                    display_notification(msg + "", image_url, senderId, subject, "", extraStr);
                                } else {


                                    // In the foreground a notification appears unless this
                                    // sender's chat is the one open in MessageActivity. In that
                                    // case the open chat gets data_num 11 and, with notifications
                                    // on, the bundled kick sound plays instead.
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

                                // The empty postId means the LP intent in display_notification
                                // gets no prefix before the text.
                                display_notification(complete_mess, image_url, senderId, subject, "", extraStr);

                            }
                            break;

                            case "liked": {

                                // id_no is passed as postId, and display_notification puts it in
                                // the Comments intent as "id", so the tap opens that post.
                                display_notification(complete_mess, image_url, senderId, subject, id_no, extraStr);

                            }
                            break;
                            // Contact, Sticker, Text and Photos share one path, and image_url is
                            // turned into a full link under SM.urls plus "images/".
                            case "Contact":
                            case "Sticker":
                            case "Text":

                            case "Photos": {

                                final String imageLink = SM.urls + "images/" + image_url;
                                if (senderId.startsWith("+")) {
                                    // Only senders whose id starts with "+" get a receipt, which
                                    // readMessage sends back as "check_post".
                                    readMessage(id_no, senderId);
                                }
                                final String msg = complete_mess.trim();
                                // The screen being off or the app being in the background always
                                // leads to a notification. The showLog calls only trace which
                                // branch was taken.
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

                                        // The chat is open on this sender, so instead of a
                                        // notification the open screen is told through data_num 4
                                        // to reload.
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
                                // The "setting" hideList is comma-terminated, and hidden senders
                                // are kept out of the recent list.
                                if (!mContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("hideList", "").contains(senderId + ",")) {
                                    session.save_Recent(senderId, mContext);
                                }

                                session.notifyAllAct("AddNew", senderId);


                                // msg goes in as both messageArea and messageRec with an empty
                                // complete_mess. These subjects are not in run_method's media
                                // list, so the stored text is msg.
                                run_method(msg, subject, senderId, msg, "", time, extraStr, fileSize, bitmap, id_no);


                            }
                            break;


                            case "inform":


                                display_notification(complete_mess, image_url, senderId, subject, "", extraStr);

                                break;
                            case "emotions": {
                                // For a reaction, complete_mess carries the reaction and id_no the
                                // message it targets. The row is updated before the open chat is
                                // told through data_num 8.
                                chatList.updateEmotions(id_no, complete_mess);
                                Intent intent = new Intent("PridalinMessage");
                                intent.putExtra("data_num", 8);
                                intent.putExtra("userid", senderId);
                                intent.putExtra("dates_num", complete_mess);
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                // The "report" type means display_notification keeps no unread
                                // count and skips the alert when one for the same report id
                                // already shows.
                                if (!session.screenStatus() || session.isApplicationBroughtToBackground()) {
                                    SharedPreferences shp = mContext.getSharedPreferences(senderId + "info", Context.MODE_PRIVATE);
                                    String photo = shp.getString("photo", "");
                                    display_notification(session.getNames(senderId) + " reacted on your message", photo, senderId, "report", "", extraStr);
                                }

                            }
                            break;
                            case "follow":


                                // A follow event always uses this fixed text, whatever
                                // complete_mess holds.
                                display_notification("Followed you", image_url, senderId, subject, "", extraStr);

                                break;

                            case "check_post": {
                                // readMessage fills image_url with the reader's id only when the
                                // chat was open, otherwise with "". An empty value marks the
                                // message delivered, e.g. id "57" is stored as "57on", and a
                                // non-empty value marks it "read".
                                if (image_url.equals("")) {
                                    String ss = complete_mess + "on";
                                    chatList.updateFirstCheck(complete_mess, ss);
                                } else {
                                    chatList.updateFirstCheck(complete_mess, "read");
                                }

                                if (!userNames.equals("") || !userNames.equals("null")) {
                                    // Only a MessageActivity showing this sender's chat receives
                                    // data_num 0 with the message id and reader.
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
                                    String photo = shp.getString("photo", "");
                                    // "delivery" defaults to "off", and in that state the
                                    // delivered notification is shown while the app is in the
                                    // background.
                                    if (settings.getString("delivery", "off").equals("off")) {

                                        display_notification("Message Delivered to " + session.htmlformString(session.getNames(senderId)), photo, senderId, "report", "", extraStr);
                                    }
                                }
                                // When SA is the top activity it is told to refresh this sender's
                                // entry.
                                if (session.getCurrentTopActivity().equals("com.pridalin.SA")) {
                                    session.notifyAllAct("Update", senderId);
                                }
                            }
                            break;

                            case "read": {


                                // complete_mess is a comma-separated id list. String.split drops
                                // trailing empty strings, so "12,13," yields two ids, and each one
                                // gets a data_num 1 broadcast and a "read" mark.
                                String[] ids = complete_mess.split(",");
                                Log.e("updateFirstCheck: ", complete_mess);
                                for (String number : ids) {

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


                                // The read notification needs the screen off or the app in the
                                // background, and "delivery" left at "off".
                                if (!session.screenStatus() || session.isApplicationBroughtToBackground()) {

                                    if (settings.getString("delivery", "off").equals("off")) {
                                        SharedPreferences shp = mContext.getSharedPreferences(senderId + "info", Context.MODE_PRIVATE);
                                        String photo = shp.getString("photo", "");
                                        display_notification("Message Read by " + session.htmlformString(session.getNames(senderId)), photo, senderId, "report", "", extraStr);

                                    }
                                }

                            }
                            break;

                            default:
                                // run_method appends this to the time, so time "10:30" and
                                // file_size "2MB" become "10:30!2MB".
                                String sizeMark = "!" + fileSize;
                                if (senderId.startsWith("+")) {
                                    readMessage(id_no, senderId);
                                }
                                if (!session.screenStatus() || session.isApplicationBroughtToBackground()) {
                                    display_notification(complete_mess + "", image_url, senderId, subject, "", extraStr);
                                } else {
                                    // In the foreground a notification is shown unless the open
                                    // MessageActivity is this sender's chat while
                                    // Constants.apprunning is true.
                                    if (!userNames.equals(senderId) || userNames.equals("") || (!session.getCurrentTopActivity().equals("com.pridalin.MessageActivity") && userNames.equals(senderId)) || (session.getCurrentTopActivity().equals("com.pridalin.MessageActivity") && userNames.equals(senderId) && !Constants.apprunning)) {
                                        display_notification(complete_mess + "", image_url, senderId, subject, "", extraStr);
                                    }
                                }
                                // Local path is the sender's folder plus the last path segment of
                                // the link, so ".../media/abc.jpg" becomes "<folder>/abc.jpg".
                                // With no "/", lastIndexOf gives -1 and the whole string is used.
                                imagePath = session.userFile(senderId) + "/" + complete_mess.substring(complete_mess.lastIndexOf("/") + 1);
                                // The sender's folder is created before the row pointing into it
                                // is stored and before any download is started.
                                session.createFile(session.userFile(senderId));
                                String trimmedSubject = subject.trim();
                                // The row id is id_no with "2" appended, e.g. "57" becomes "572",
                                // and the remote link travels as complete_mess.
                                run_method(imagePath, trimmedSubject, senderId, imagePath, complete_mess, time, extraStr, sizeMark, bitmap, id_no + "2");

                                if (!mContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("hideList", "").contains(senderId + ",")) {
                                    session.save_Recent(senderId, mContext);
                                }

                                if (session.getCurrentTopActivity().equals("com.pridalin.SA")) {
                                    session.notifyAllAct("AddNew", senderId);
                                }

                                // With "auto" at its default "off", DownloadService is started
                                // with the link, the target path and the sender. Location messages
                                // are never downloaded.
                                if (settings.getString("auto", "off").equals("off") && !subject.equals("Location")) {
                                    Intent i = new Intent(mContext, DownloadService.class);
                                    i.putExtra("complete_mess", complete_mess);
                                    i.putExtra("filName", imagePath);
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

    /**
     * Sends a "check_post" receipt for one message id back to userId. When the screen is on and
     * the open MessageActivity shows userId's chat, readerId is this user's "email" param, and the
     * peer's handleMessage then marks the message "read". Otherwise readerId is "", which the peer
     * records as delivered only. In that case the id is also prepended to the "idno" list in
     * "<userId>staytuz", e.g. "5," becomes "7,5,".
     */
    public void readMessage(String id_no, String userId) {

        String userNames = AppController.getInstance().getUserNames();
        String readerId;
        if (session.screenStatus() && session.getCurrentTopActivity().equals("com.pridalin.MessageActivity") && userNames.equals(userId)) {
            readerId = session.geParams("email");
        } else {
            SharedPreferences pref = mContext.getSharedPreferences(userId + "staytuz", Context.MODE_PRIVATE);
            String text = pref.getString("idno", "");
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("idno", id_no + "," + text);
            editor.apply();
            readerId = "";
        }
        int activeUntil = AppController.getInstance().getUserTym().second;

        // The transport depends on this comparison: when getUserTym().second exceeds
        // session.getTimes(), the receipt is written to Firebase, otherwise it goes through
        // SendMess.
        if (activeUntil > session.getTimes()) {
            try {
                // The receipt carries every key handleMessage reads with getString, including
                // empty file_size and bmpstring, so the peer can parse it without a missing-key
                // exception.
                JSONObject receipt = new JSONObject();
                receipt.put("complete_mess", id_no);
                receipt.put("image_url", readerId);
                receipt.put("subject", "check_post");
                receipt.put("id_no", id_no);
                receipt.put("time", session.Ctime());
                receipt.put("extraStr", session.geParams("email"));
                receipt.put("file_size", "");
                receipt.put("bmpstring", "");
                receipt.put("viral_name", session.geParams("name"));
                receipt.put("a", "");


                Map<String, Object> childUpdates;
                childUpdates = new HashMap<>();

                Map<String, Object> updates;
                updates = new HashMap<>();

                receipt.put("sender_id", session.geParams("email"));
                childUpdates.put("id", userId);
                childUpdates.put("message", receipt.toString());
                updates.put(id_no, childUpdates);
                // Writes to users/<userId>/for_myself/real_time/<own email>/<id_no> through
                // updateChildren, which merges. A second receipt for the same id overwrites the
                // same node.
                FirebaseDatabase.getInstance().getReference("users").child(userId).child("for_myself").child("real_time").child(session.geParams("email")).updateChildren(updates);
            } catch (Exception e) {
                session.showLog("json error Chatservice line no 672" + e.getMessage());
            }

        } else {
            Intent intent = new Intent(mContext, SendMess.class);
            intent.putExtra("complete_mess", id_no);
            intent.putExtra("subject", "check_post");
            intent.putExtra("id_no", id_no);
            intent.putExtra("FixedName", userId);
            intent.putExtra("image_url", readerId);
            intent.putExtra("callback", 0);
            // From Android O on, the intent goes through the session helper instead of a direct
            // startService call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                session.SendMess(intent);
            } else {
                mContext.startService(intent);
            }
        }

    }

    /**
     * Stores one received message and announces it to open screens. For Image, Audio, Video, File
     * and Location, messageRec becomes the remote link while messageArea keeps the local path. For
     * group senders, whose id has no "+", the group sender id is appended to the time, so "10:30"
     * with extraStr "u42" becomes "10:30-u42".
     */
    private void run_method(String messageArea, String subject, String sender_id, String messageRec, String complete_mess, String time, String extraStr, String sizeMark, String bitmap, String uniqueNum) {
        if (subject.equals("Image") || subject.equals("Audio") || subject.equals("Video") || subject.equals("File") || subject.equals("Location")) {
            messageRec = complete_mess;
        }
        String timei = time + sizeMark;
        if (!sender_id.contains("+")) {
            timei = timei + "-" + extraStr;
        }


        // data_num 2 hands an open chat everything it needs to show the new row without re-reading
        // the table.
        Intent intent = new Intent("PridalinMessage");
        intent.putExtra("data_num", 2);
        intent.putExtra("messageRec", messageRec);
        intent.putExtra("subject", subject);
        intent.putExtra("messageArea", messageArea);
        intent.putExtra("time", timei);
        intent.putExtra("userid", sender_id);
        intent.putExtra("bmpstring", bitmap);
        intent.putExtra("uniquenum", uniqueNum);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);


        session.showLog(messageRec);

        // uniqueNum fills all three id columns. The row is marked "reciever" and "rec" and goes
        // into the table named in handleMessage.
        chatList.insert(messageRec, subject, timei, "reciever", messageArea, "rec", bitmap, "", "", uniqueNum, uniqueNum, uniqueNum);

    }

    /**
     * PendingIntent.getActivity with FLAG_NO_CREATE returns null when no matching PendingIntent
     * exists. This only checks for one aimed at MessageActivity under this request code, and
     * creates nothing.
     */
    private boolean isNotificationVisible(int notificationId) {
        Intent notificationIntent = new Intent(mContext, MessageActivity.class);
        PendingIntent test = PendingIntent.getActivity(mContext,
                notificationId,
                notificationIntent,
                PendingIntent.FLAG_NO_CREATE);

        return test != null;
    }

    /**
     * Senders in the "favourite" chat_list get no notification at all. The rest get a
     * notification, a plain alert when the chat is hidden and locked, or nothing when muted. For
     * the event types listed, the displayed count is 0 and the stored count is untouched. Other
     * types bump the stored count, so 2 becomes 3 both on display and in storage.
     */
    public void display_notification(String msg, String url, String senderId, String type, String
            postId, String groupSender) {
        SharedPreferences fav = mContext.getSharedPreferences("favourite", Context.MODE_PRIVATE);
        String pretList = fav.getString("chat_list", "");

        if (!pretList.contains(senderId + ",")) {
            SharedPreferences pref = mContext.getSharedPreferences(senderId + "info", Context.MODE_PRIVATE);

            String image_url = pref.getString("photo", "");
            int unread = pref.getInt("number", 0) + 1;
            if (type.equals("group_not") || type.equals("new_group") ||
                    type.equals("add_member") || type.equals("inform")
                    || type.equals("check_post") || type.equals("like_picture")
                    || type.equals("report") || type.equals("liked") || type.equals("Kick")
                    || type.equals("follow")) {
                unread = 0;
            } else {
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("number", pref.getInt("number", 0) + 1);
                editor.apply();
            }
            // Ids starting with "+" get the account icon and all others the group icon, and this
            // bitmap is used for both layouts.
            int groupNotIcon = R.drawable.account;
            if (!senderId.startsWith("+")) {
                groupNotIcon = R.drawable.group;
            }
            myBitmap = BitmapFactory.decodeResource(mContext.getResources(), groupNotIcon);
            int notificationId = 378245390;
            // The last nine characters are parsed, so "+919876543210" gives 876543210. Ids shorter
            // than nine characters or with a non-digit tail throw, which ends the whole
            // handleMessage call.
            if (!senderId.equals("")) {
                notificationId = Integer.parseInt(senderId.substring(senderId.length() - 9));
            }

            // Reports use the last six digits plus 101, so "...543210" gives 543311, which differs
            // from the chat notification id and does not replace it.
            if (type.equals("report")) {
                notificationId = Integer.parseInt(senderId.substring(senderId.length() - 6));
                notificationId = notificationId + 101;

            }

            // A report whose id already has a PendingIntent is not shown again.
            if (type.equals("report") && isNotificationVisible(notificationId)) {
                return;
            }

            SharedPreferences prefe = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
            String hideList = prefe.getString("hideList", "");
            // When "letmein" is true, hidden chats are treated like ordinary ones.
            Boolean letMeIn = prefe.getBoolean("letmein", false);

            // hidden chats only get a plain alert unless they are unlocked
            if (!hideList.contains(senderId + ",") || (hideList.contains(senderId + ",") && letMeIn)) {
                String muted = prefe.getString("mute", "");
                // The mute list is comma-terminated, and a muted sender gets neither a
                // notification nor the plain alert.
                if (!muted.contains(senderId + ",")) {


                    // By default a tap opens TC with the sender id, and postId becomes the text
                    // prefix.
                    Intent intent = new Intent(mContext, TC.class);
                    String prefix = "";
                    switch (type) {
                        // A liked picture opens LP on the user's own "mynumber" data at tab "11".
                        case "like_picture":
                            intent = new Intent(mContext, LP.class);
                            intent.putExtra("subject", "indirect");
                            intent.putExtra("userid", session.getBackData("mynumber"));
                            intent.putExtra("tab_no", "11");

                            prefix = postId;
                            break;
                        case "liked":
                            prefix = "";
                            intent = new Intent(mContext, Comments.class);
                            intent.putExtra("topic", url);
                            intent.putExtra("id", postId);
                            break;
                        // With no break, follow runs into the inform case, so both open UP for the
                        // sender with postId as prefix.
                        case "follow":
                            Intent intent1 = new Intent(mContext, UP.class);
                            intent1.putExtra("id", senderId);
                        case "inform":
                            intent = new Intent(mContext, UP.class);
                            intent.putExtra("id", senderId);
                            prefix = postId;
                            break;
                        default:
                            intent.putExtra("id", senderId);
                            prefix = postId;
                            break;

                    }
                    // A timestamp action makes each intent compare unequal to earlier ones when
                    // PendingIntents are matched, since Intent equality includes the action.
                    intent.setAction(Long.toString(System.currentTimeMillis()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (senderId.startsWith("+")) {
                        // For contacts, getNames returning "user" is replaced by the viral_name
                        // parsed in handleMessage, when it is set.
                        notificationTitle = session.getNames(senderId);
                        if (notificationTitle.equals("user")) {
                            if (viral_name != null) {
                                notificationTitle = viral_name;
                            }
                        }
                    } else {
                        // For groups, the title is the cached group name and the text is prefixed
                        // with the member's name, or the raw id when getNames gives null, e.g.
                        // "Sam - hello".
                        notificationTitle = pref.getString("name", "Unkown group");
                        notificationText = session.clear_string(notificationTitle);
                        notificationTitle = notificationText;
                        prefix = session.getNames(groupSender);
                        if (prefix == null) {
                            prefix = groupSender;
                        }
                        prefix = prefix + " - ";
                    }
                    notificationText = prefix + msg;

                    // When Notif is not "on", sound keeps its previous value, which is null on a
                    // fresh instance.
                    if (Notif.equals("on")) {
                        if (type.equals("Kick")) {
                            sound = Uri.parse("android.resource://com.pridalin/" + R.raw.kick_il);
                        } else {
                            sound = Settings.System.DEFAULT_NOTIFICATION_URI;
                        }
                    }


                    // A count of 0 hides the badge view, and notifVisible becomes 1 so the action
                    // still reads "1 unread message".
                    int notifVisible = unread;


                    Spanned title = session.htmlformString(notificationTitle);


                    RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.custom_notification);
                    contentView.setImageViewBitmap(R.id.image, myBitmap);
                    contentView.setTextViewText(R.id.title, title);
                    contentView.setTextViewText(R.id.times, strDate);
                    contentView.setTextViewText(R.id.text, session.clear_string(notificationText.replace("&nbsp;", " ").replace("<br>", "\n")));
                    if (notifVisible == 0) {
                        contentView.setViewVisibility(R.id.notif, View.GONE);
                        notifVisible = 1;
                    }

                    // The compat builder on older versions gets a channel id unique to this
                    // notification, while showNotification always uses "channel-01".
                    String channelId = "my_channel_01" + notificationId;

                    // On O and later the notification is built by showNotification, and the Glide
                    // avatar load below never runs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        showNotification(mContext, notificationTitle, notificationText, intent, notificationId, notifVisible);
                        return;
                    }
                    // The badge shows the stored count, and a 0 here sits in the view hidden
                    // above.
                    contentView.setTextViewText(R.id.notif, unread + "");
                    // Request code 0 with FLAG_UPDATE_CURRENT; the timestamp action keeps this
                    // from matching earlier intents.
                    final PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT);


                    Notification builder = new NotificationCompat.Builder(mContext, channelId)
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
                            .setSound(sound)
                            .build();
                    // The same custom layout also serves as the expanded view.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        builder.bigContentView = contentView;

                    NotificationManager notificationmanager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Notifying again with the same id replaces this sender's earlier notification
                    // instead of stacking a new one.
                    notificationmanager.notify(notificationId, builder);

                    // NotificationTarget puts the loaded bitmap into R.id.image and re-posts the
                    // notification under the same id. The load is posted to the main looper's
                    // Handler because Glide's into() must be called on the main thread.
                    notificationTarget = new NotificationTarget(mContext, R.id.image, contentView, builder, notificationId);
                    final String photoUrl = image_url;
                    Handler mainHandler = new Handler(mContext.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            requestOptions = new RequestOptions();
                            // The placeholder and error both show the dark background colour, and
                            // the photo is cropped to a circle.
                            requestOptions.placeholder(R.color.dark_background);
                            requestOptions.error(R.color.dark_background);
                            requestOptions.circleCrop();

                            Glide.with(mContext)
                                    .setDefaultRequestOptions(requestOptions)
                                    .asBitmap()
                                    .load(photoUrl)
                                    .into(notificationTarget);

                        }
                    };
                    mainHandler.post(myRunnable);
                }
            } else {


                //Alert without notification

                session.AlertwNot(unread + " new Messge", notificationId);
            }
        }
    }

    /**
     * Builds the Android O and later notification from the fields display_notification just set.
     * It creates the high-importance "channel-01" and reuses the same custom layout. The later
     * setContentText wins, so the text shown is the contentText argument. The tap intent is
     * replaced by a TaskStackBuilder PendingIntent, while the action button keeps contentIntent.
     */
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

            // Unlike the older path, the badge shows notifVisible, which is at least 1.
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
                    .setSound(sound)
                    .setContentText(contentText);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(cxt);

            stackBuilder.addNextIntent(intent);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            builder.setContentIntent(resultPendingIntent);

            // Reusing the sender-based id replaces that sender's earlier notification.
            manager.notify(notificationId, builder.build());
        }
    }


}
