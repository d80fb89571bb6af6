/*
 * Turns a broadcast carrying a "message" extra into a high-priority notification that opens SS
 * when tapped. onReceive stores the context, a new SM and the extra in fields, and OreoNot then
 * reads those fields, so OreoNot must run only after onReceive has set them. An empty message
 * posts nothing. Once the notification is posted, NotificationHelper.cancelAlarmRTC is called.
 */
package com.pridalin.Noti;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pridalin.CV.SM;
import com.pridalin.OTA.SS;
import com.pridalin.R;

public class AlarmReceiver extends BroadcastReceiver {

    Context mContext;
    SM session;
    /**
     * Starts empty, and onReceive overwrites it with the extra on every broadcast.
     */
    String msg = "";

    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        mContext = paramContext;
        session = new SM(mContext);

        msg = paramIntent.getStringExtra("message");

        OreoNot();

    }

    public void OreoNot()
    {
        {
            // An empty message skips the notification and also skips the cancelAlarmRTC call at
            // the end.
            if(!msg.equals(""))
            {
                CharSequence charSequence = mContext.getResources().getString(R.string.app_name);
                Intent intent = new Intent(mContext, SS.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // Request code 0 with FLAG_UPDATE_CURRENT makes every post reuse one PendingIntent
                // and update it rather than add another.
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                NotificationCompat.Builder builder;
                // From API 26 a notification needs a channel; creating one with an id that already
                // exists does not add a second channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mNotificationChannel =
                            new NotificationChannel("your_name", charSequence, NotificationManager.IMPORTANCE_HIGH);
                    manager.createNotificationChannel(mNotificationChannel);
                    builder = new NotificationCompat.Builder(mContext, "your_name")
                            .setSmallIcon(R.drawable.box_not)
                            .setLights(Color.RED, 300, 300)
                            .setChannelId("your_name")
                            .setPriority(Notification.PRIORITY_MAX)
                            .setContentTitle("Alaram Message");
                } else {
                    // Below API 26 the builder ignores the channel id, and the priority value
                    // decides how prominently the notification shows.
                    builder = new NotificationCompat.Builder(mContext, "your_name")
                            .setSmallIcon(R.drawable.box_not)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setLights(Color.RED, 300, 300)
                            .setContentTitle("Alaram Message");
                }
                builder.setContentIntent(pendingIntent);
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                builder.setContentText(msg);
                builder.setAutoCancel(true);

                // The fixed id 5 makes a new notification replace one still showing instead of
                // stacking beside it.
                manager.notify(5, builder.build());
                NotificationHelper.cancelAlarmRTC();
            }
        }
    }

}
