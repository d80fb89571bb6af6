package com.pridalin.Noti;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Schedules the reminder alarms that fire AlarmReceiver with the extra "message", each once at
 * its time. AlarmReceiver calls cancelAlarmRTC after posting, which cancels the alarms of this
 * process whose time has come; alarms still in the future stay scheduled. The alarms are one-shot
 * rather than repeating, so a process restart (which loses the list) cannot leave one repeating.
 */
public class NotificationHelper {
    private static final ArrayList<Long> sTimes = new ArrayList<>();
    private static final ArrayList<PendingIntent> sIntents = new ArrayList<>();
    private static AlarmManager sAlarmManager;

    public static void scheduleRepeatingRTCNotification(Context context, Calendar time, String message) {
        scheduleRepeatingRTCNotification1(context, time.getTimeInMillis(), message);
    }

    /** timeMillis is the epoch time in milliseconds at which the message is shown. */
    public static void scheduleRepeatingRTCNotification1(Context context, long timeMillis, String message) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("message", message);
        // PendingIntents differing only in extras are the same one, so each alarm gets its own
        // request code.
        int requestCode = (int) (timeMillis / 1000) ^ message.hashCode();
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags);

        sAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        sAlarmManager.set(AlarmManager.RTC_WAKEUP, timeMillis, alarmIntent);
        synchronized (sIntents) {
            sTimes.add(timeMillis);
            sIntents.add(alarmIntent);
        }
    }

    public static void cancelAlarmRTC() {
        if (sAlarmManager == null) {
            return;
        }
        long now = System.currentTimeMillis();
        synchronized (sIntents) {
            for (int i = sTimes.size() - 1; i >= 0; i--) {
                if (sTimes.get(i) <= now) {
                    sAlarmManager.cancel(sIntents.get(i));
                    sTimes.remove(i);
                    sIntents.remove(i);
                }
            }
        }
    }

    /**
     * Makes sure the receiver the alarms fire is enabled. The app has no receiver of its own for
     * BOOT_COMPLETED, so this enables AlarmReceiver.
     */
    public static void enableBootReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, AlarmReceiver.class);
        context.getPackageManager().setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
