/*
 * Covers first run after sign-in. The initialization screen reads the phone contacts, keeps
 * registered ones as friends, backs up every contact and adds a launcher shortcut; the inform
 * screen then either messages the chosen friends or skips straight to the main screen. Before each
 * test, contacts and storage permissions are granted and the backend holds one registered user,
 * found through the phone-number index.
 */
package com.pridalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.pridalin.CV.SM;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * These are backend user ids; FRIEND is the id that the index maps the number +447700900456
     * to.
     */
    private static final String ME = "+1700000000111111";
    private static final String FRIEND = "+1700000000456789";

    private final Host host = new Host();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        new SM(app).createLoginSession("Asha", ME, "+44", "", "Hi", "", "+447700900123", "heart");
        // The index entry maps a contact's number to a user id; Cara's number has none, so she is
        // backed up but not made a friend.
        Db.write("index/_memberid/+447700900456", FRIEND);
        Db.write("users/" + FRIEND + "/for_others/name", "Bela");
    }

    @Test
    public void initializationStoresTheRegisteredContactAsAFriend() {
        Contacts.install(new String[]{"Bela", "+44 7700 900456"}, new String[]{"Cara", "07700 900999"});
        Activity tac = host.start(new Intent(app, TAC.class).putExtra("subject", "initialization").putExtra("groups_id", ""));

        // The friend list is stored as ids each followed by a comma, here one id and a trailing
        // comma.
        assertEquals(FRIEND + ",", app.getSharedPreferences("loginDetail", Context.MODE_PRIVATE).getString("yourStringName", ""));
        assertEquals("Bela", app.getSharedPreferences(FRIEND + "info", Context.MODE_PRIVATE).getString("name", ""));
        // Numbers are stored without spaces and with the country code: "+44 7700 900456" becomes
        // +447700900456, and Cara's "07700 900999" drops its leading 0 for the signed-in +44,
        // giving +447700900999.
        assertEquals("Bela", Db.value("users/" + ME + "/Contacts/+447700900456"));
        assertEquals("Cara", Db.value("users/" + ME + "/Contacts/+447700900999"));
        Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals(SA.class.getName(), ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());

        tac.findViewById(R.id.button2).performClick();
        Activity next = host.rest();
        assertTrue(next instanceof VF);
        assertEquals("select", next.getIntent().getStringExtra("subject"));
    }

    @Test
    public void theRestoreScreenAsksForTheStoragePermissionItChecks() {
        // Denying this one after the @Before grant leaves the other two granted, so the screen's
        // request must name this permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity tac = host.start(new Intent(app, TAC.class).putExtra("subject", "initialization").putExtra("groups_id", ""));

        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(tac).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void informingFriendsWritesTheMessageAndOpensTheMainScreen() throws Exception {
        // Seeds the friend list directly, because this test starts at the inform screen without
        // the initialization step.
        app.getSharedPreferences("loginDetail", Context.MODE_PRIVATE).edit().putString("yourStringName", FRIEND + ",").commit();
        Activity vf = host.start(new Intent(app, VF.class).putExtra("subject", "select"));

        vf.findViewById(R.id.btnShow).performClick();
        Activity next = host.rest();

        JSONObject sent = new JSONObject((String) Db.value("users/" + ME + "/send_activity/message"));
        assertEquals(FRIEND, Db.value("users/" + ME + "/send_activity/id"));
        assertEquals("inform", sent.getString("subject"));
        assertEquals(ME, sent.getString("sender_id"));
        // The friend's copy is the first child under the sender's id in their real-time inbox;
        // both sides are parsed back to JSON before they are compared.
        DataSnapshot delivered = Db.read("users/" + FRIEND + "/for_myself/real_time/" + ME).getChildren().iterator().next();
        assertEquals(sent.toString(), new JSONObject((String) delivered.child("message").getValue()).toString());
        assertTrue(next instanceof SA);
    }

    @Test
    public void informingWithEveryFriendUncheckedOpensTheMainScreen() {
        app.getSharedPreferences("loginDetail", Context.MODE_PRIVATE).edit().putString("yourStringName", FRIEND + ",").commit();
        Activity vf = host.start(new Intent(app, VF.class).putExtra("subject", "select"));
        // Tapping the only row clears its check, so no friend is chosen.
        Rows.tap((RecyclerView) vf.findViewById(R.id.my_recycler_view), 0);

        vf.findViewById(R.id.btnShow).performClick();

        assertTrue(host.rest() instanceof SA);
        assertEquals(null, Db.value("users/" + ME + "/send_activity"));
    }

    @Test
    public void skippingTheInformOpensTheMainScreen() {
        Activity vf = host.start(new Intent(app, VF.class).putExtra("subject", "select"));

        shadowOf(vf).clickMenuItem(2);

        assertTrue(host.rest() instanceof SA);
        assertEquals(null, Db.value("users/" + ME + "/send_activity"));
    }
}
