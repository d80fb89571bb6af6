/*
 * Checks the Setting screen's switches against three things: the preference keys they write, the
 * online heartbeat at users/ME/for_others/online, and how incoming messages are handled. Switches
 * are flipped by clicking their views. Messages are delivered with Inbox.send after the app has
 * been started.
 */
package com.pridalin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.SwitchCompat;

import com.pridalin.AppController;
import com.pridalin.Db;
import com.pridalin.Host;
import com.pridalin.R;
import com.pridalin.Setting;
import com.pridalin.CV.SM;
import com.pridalin.Service.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private static final String ME = "+1700000000111111";
    private static final String ONLINE = "users/" + ME + "/for_others/online";

    private final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Two preference files with near-identical names are in use. settings holds the string
     * switches, while setting holds letmein, mute and hideList.
     */
    private final SharedPreferences settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
    private final SharedPreferences setting = app.getSharedPreferences("setting", Context.MODE_PRIVATE);

    @Before
    public void signedIn() {
        new SM(app).createLoginSession("Asha", ME, "+44", "", "Hi", "", "+447700900123", "heart");
    }

    private void flip(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** users/me/for_others/online once the heartbeat's own thread wrote other than before, or after 2 s. */
    private Object onlineOtherThan(Object before) {
        Host.until(() -> !Objects.equals(before, Db.value(ONLINE)));
        return Db.value(ONLINE);
    }

    @Test
    public void switchesKeepTheKeysTheAppReadsAndOfflineStopsTheHeartbeat() throws Exception {
        Activity screen = host.start(new Intent(app, Setting.class).putExtra("subject", "Settings"));
        assertTrue(((SwitchCompat) screen.findViewById(R.id.set_online)).isChecked());
        assertNotNull(onlineOtherThan(null));

        // Turning the checked online switch off is stored as Offline = on, the inverse of the
        // switch.
        flip(screen, R.id.set_online);
        flip(screen, R.id.set_auto);
        flip(screen, R.id.set_delivery);
        flip(screen, R.id.set_notification);
        flip(screen, R.id.set_letmein);
        assertEquals("on", settings.getString("Offline", ""));
        assertEquals("on", settings.getString("auto", ""));
        assertEquals("on", settings.getString("delivery", ""));
        assertEquals("off", settings.getString("Notification", ""));
        assertTrue(setting.getBoolean("letmein", false));

        // With Offline on, the test plants "0" and restarts the updates itself. 300 ms later the
        // value must still be untouched.
        Db.write(ONLINE, "0");
        AppController.getInstance().startOnlineUpdates("test");
        // Thread.interrupted clears any interrupt flag left on the test thread. A set flag would
        // make the following Thread.sleep throw InterruptedException at once.
        Thread.interrupted();
        Thread.sleep(300);
        assertEquals("0", Db.value(ONLINE));

        // Switching online back on must restart the writes and replace the planted "0". The next
        // flip turns it off again.
        flip(screen, R.id.set_online);
        assertNotEquals("0", onlineOtherThan("0"));
        flip(screen, R.id.set_online);

        // Online is on again here. The six-second wait therefore checks that backgrounding the app
        // by itself keeps the planted "0" from being overwritten.
        flip(screen, R.id.set_online);
        AppController.getInstance().onAppBackgrounded();
        Db.write(ONLINE, "0");
        Thread.interrupted();
        Thread.sleep(6000);
        assertEquals("0", Db.value(ONLINE));
    }

    @Test
    public void incomingMessagesFollowTheSwitches() {
        String muted = "+1700000000222222", hidden = "+1700000000333333", friend = "+1700000000456789";
        setting.edit().putString("mute", muted + ",").putString("hideList", hidden + ",").commit();
        Activity screen = host.start(new Intent(app, Setting.class));
        flip(screen, R.id.set_auto);
        flip(screen, R.id.set_delivery);
        flip(screen, R.id.set_notification);
        assertEquals("Message notification sound", ((SwitchCompat) screen.findViewById(R.id.set_notification)).getText().toString());
        // The screen is finished and StartApp is called before any message is sent, so the
        // messages meet switches that are already saved.
        screen.finish();
        host.rest();
        AppController.getInstance().StartApp();

        // Four messages cover the cases: an image from a friend, a check_post entry from the same
        // friend, one from the muted sender and one from the hidden sender.
        Inbox.send(friend, "Bela", ME, "Image", friend + "/Image/a.jpg", "1700000001");
        Inbox.send(friend, "Bela", ME, "check_post", "1700000000", "1700000002");
        Inbox.send(muted, "Cara", ME, "Text", "hi", "1700000003");
        Inbox.send(hidden, "Dev", ME, "Text", "psst", "1700000004");
        host.rest();

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Intent started;
        // Drains every service the app started and requires that none is DownloadService while
        // these switches are set.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            assertFalse(started.getComponent().getClassName().equals(DownloadService.class.getName()));
        }
        // Each notification id is the last six digits of the sender's number: 456789 for the
        // friend, 222222 for the muted sender and 333333 for the hidden one.
        assertEquals("Image", shadowOf(notifications).getNotification(456789).extras.getString(Notification.EXTRA_TEXT));
        assertNull(shadowOf(notifications).getNotification(456789).sound);
        assertNull(shadowOf(notifications).getNotification(101 + 456789));
        assertNull(shadowOf(notifications).getNotification(222222));
        Notification secret = shadowOf(notifications).getNotification(333333);
        // The hidden sender's notification must show only a generic count, not the name, until
        // letmein is flipped below.
        assertEquals("1 new Messge", secret.extras.getString(Notification.EXTRA_TEXT));

        flip(host.start(new Intent(app, Setting.class)), R.id.set_letmein);
        Inbox.send(hidden, "Dev", ME, "Text", "psst", "1700000005");
        host.rest();
        assertEquals("Dev", shadowOf(notifications).getNotification(333333).extras.getString(Notification.EXTRA_TITLE));
    }
}
