/*
 * Calls the Firebase token and message services directly and checks what each leaves behind. A
 * refreshed token must land both in Db under users/ME/regId and in the ah_firebase preferences. A
 * message queued with Inbox.send, followed by a push carrying only a from field, must end up in
 * the local ChatList and in a notification, and must be gone from Db. Each test idles the main
 * looper after calling a service, so work posted there runs before the asserts.
 */
package com.pridalin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.pridalin.Db;
import com.pridalin.MyAndroidFirebaseInstanceIdService;
import com.pridalin.MyAndroidFirebaseMsgService;
import com.pridalin.CV.SM;
import com.pridalin.database.ChatList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push server is a host these machines lack, so the tests call the services as it would. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String ME = "+1700000000111111";
    private static final String BELA = "+1700000000456789";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        new SM(app).createLoginSession("Asha", ME, "+44", "", "Hi", "", "+447700900123", "heart");
    }

    @Test
    public void aNewTokenIsStoredForTheUser() {
        Robolectric.buildService(MyAndroidFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        shadowOf(Looper.getMainLooper()).idle();

        // The expected token is read back from FirebaseInstanceId, so the test never depends on
        // its actual value.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, Db.value("users/" + ME + "/regId"));
        assertEquals(token, app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", ""));
    }

    @Test
    public void aPushInTheBackgroundFetchesTheWaitingMessages() {
        Inbox.send(BELA, "Bela", ME, "Text", "are you there?", "1700000001");

        Bundle push = new Bundle();
        push.putString("from", "server");
        Robolectric.buildService(MyAndroidFirebaseMsgService.class).create().get().onMessageReceived(new RemoteMessage(push));
        shadowOf(Looper.getMainLooper()).idle();

        // ChatList is opened with "c" plus the sender number without its leading "+", here
        // c1700000000456789. Column 0 of its first row holds the message text.
        Cursor chat = new ChatList(app, "c" + BELA.substring(1)).getAllData();
        assertTrue(chat.moveToFirst());
        assertEquals("are you there?", chat.getString(0));
        chat.close();
        // The id 456789 is the last six digits of BELA's number.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(456789);
        assertEquals("Bela", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(null, Db.value("users/" + ME + "/for_myself/real_time"));
    }
}
