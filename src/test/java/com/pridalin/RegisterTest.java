/*
 * Drives registration end to end under Robolectric. Each test launches the app and clicks through
 * the terms screen and the number form. It then checks which screen ends on top, what SM reports,
 * and what Db holds under the member index and the user record. The register helper is the shared
 * path: it selects the +44 country row, fills in the name and number, sends, and confirms a dialog
 * only if one is showing. Contacts read permission is granted before every test.
 */
package com.pridalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pridalin.CV.SM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * JUnit builds a new instance for every test, so each test gets its own Host and no screens
     * carry over from another test.
     */
    private final Host host = new Host();

    @Before
    public void grantContacts() {
        // Granted before every test so the flow runs as it would for a user who has allowed
        // contact access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /** From the registration screen: accept the terms, then enter a name and a UK number and send. */
    private Activity register(String name, String phone) {
        Activity tac = host.launch();
        tac.findViewById(R.id.button1).performClick();
        RA ra = (RA) host.rest();
        Spinner countries = ra.findViewById(R.id.spinner1);
        // Walks every row rather than stopping at the first match, so the last row starting with
        // "+44 " wins. The trailing space keeps longer codes that begin with 44 from matching.
        for (int i = 0; i < countries.getCount(); i++) {
            if (countries.getItemAtPosition(i).toString().startsWith("+44 ")) {
                countries.setSelection(i);
            }
        }
        ((EditText) ra.findViewById(R.id.txtName)).setText(name);
        ((EditText) ra.findViewById(R.id.mytext)).setText(phone);
        ra.findViewById(R.id.sendOtp).performClick();
        // The latest dialog may be an older one or none at all, for instance when the form refuses
        // the input. So the positive button is clicked only when a dialog is both present and
        // showing.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        if (confirm != null && confirm.isShowing()) {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Returns the screen that ends on top: the next screen on success, or the form itself when
        // input is refused, which anEmptyNameIsRefused relies on.
        return host.rest();
    }

    @Test
    public void aNewNumberIsRegisteredAndSignedIn() {
        Activity next = register("Asha Rao", "7700900123");

        assertTrue(next instanceof TAC);
        assertEquals("initialization", next.getIntent().getStringExtra("subject"));
        SM session = new SM(next);
        assertTrue(session.isLoggedIn());
        String id = session.geParams("email");
        assertTrue(id.startsWith("+"));
        // The index key is the full international number: code +44 with 7700900123 gives
        // +447700900123.
        assertEquals(id, Db.value("index/_memberid/+447700900123"));
        DataSnapshot user = Db.read("users/" + id);
        assertEquals("Asha Rao", user.child("for_others/name").getValue());
        assertNotNull(user.child("for_others/status").getValue());
        assertNotNull(user.child("for_others/feel").getValue());
        assertEquals("android", user.child("for_others/os").getValue());
        assertEquals("+447700900123", user.child("myNumber").getValue());
        // The value comes back as a Long, so the expected value must be 1L; an int 1 would not be
        // equal to it.
        assertEquals(1L, user.child("unique_id").getValue());
        assertEquals(Settings.Secure.getString(next.getContentResolver(), Settings.Secure.ANDROID_ID),
                user.child("for_myself/device_id").getValue());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), user.child("regId").getValue());
    }

    @Test
    public void theSameNumberGetsItsIdBack() {
        // Seeds an existing index entry and user record, so registering the same number should
        // reuse this id and pick up the stored status.
        Db.write("index/_memberid/+447700900123", "+1700000000123456");
        Db.write("users/+1700000000123456/for_others/name", "Asha");
        Db.write("users/+1700000000123456/for_others/status", "Busy");

        Activity next = register("Asha Rao", "7700900123");

        assertTrue(next instanceof TAC);
        SM session = new SM(next);
        assertEquals("+1700000000123456", session.geParams("email"));
        assertEquals("Busy", session.geParams("Status"));
        // The name typed at registration replaces the stored one, while the stored status is kept
        // in the session.
        assertEquals("Asha Rao", Db.value("users/+1700000000123456/for_others/name"));
    }

    @Test
    public void cancelSendsTheAppToTheBackground() {
        Activity tac = host.launch();
        tac.findViewById(R.id.button2).performClick();

        // Cancel moves the task to the back instead of finishing the activity, and the shadow
        // records that call.
        assertTrue(shadowOf(tac).isTaskMovedToBack());
    }

    @Test
    public void anEmptyNameIsRefused() {
        Activity ra = register("", "7700900123");

        assertTrue(ra instanceof RA);
        assertNotNull(((EditText) ra.findViewById(R.id.txtName)).getError());
        assertFalse(new SM(ra).isLoggedIn());
        // A refused name leaves no index entry behind.
        assertEquals(null, Db.value("index/_memberid/+447700900123"));
    }
}
