/*
 * Schedules a reminder through NotificationHelper, fires the resulting alarm by hand and follows
 * its notification back into the app. ShadowAlarmManager only records alarms, so the test reads
 * the scheduled one, checks its trigger time and sends its PendingIntent itself. Idling the main
 * looper lets that intent be handled before the notification is looked up under id 5.
 */
package com.pridalin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.pridalin.Host;
import com.pridalin.SA;
import com.pridalin.CV.SM;
import com.pridalin.Noti.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Test
    public void theAlarmShowsTheReminderAndATapOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new SM(app).createLoginSession("Asha", "+1700000000111111", "+44", "", "Hi", "", "+447700900123", "heart");
        // The alarm's trigger must equal this Calendar's millisecond time, 30 minutes from now.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 30);
        NotificationHelper.scheduleRepeatingRTCNotification(app, at, "Call Bela");

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(5);
        assertEquals("Call Bela", shown.extras.getString(Notification.EXTRA_TEXT));
        // Sending the content intent and resting a new Host shows which screen a tap on the
        // notification opens.
        shown.contentIntent.send();
        assertTrue(new Host().rest() instanceof SA);
    }
}
