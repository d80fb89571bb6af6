/*
 * Checks the lock in the recent list. unlock clicks the impsz view in each RC fragment of the
 * given screen, presses 1 2 3 4 on Pin, and returns the screen that follows. The test seeds two
 * registered users, a session, one stored friend id and a stored password built from 1234, then
 * unlocks twice. The first unlock should reach AM listing the friend, and choosing the friend
 * should open ChatActivity and write an incognito mark. The second should reach SecretList with
 * one entry.
 */
package com.pridalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.ListView;

import com.pridalin.CV.SM;
import com.pridalin.HF.pin.Pin;
import com.pridalin.incognitoChat.activity.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.util.Arrays;

/** Secret chats behind the recent list's lock. */
@RunWith(RobolectricTestRunner.class)
public class SecretTest {
    final Host host = new Host();
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * The first host.rest() after the click must yield Pin, or the cast fails.
     */
    Activity unlock(Activity sa) {
        for (android.support.v4.app.Fragment f : ((android.support.v7.app.AppCompatActivity) sa).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.pridalin.frag.RC) {
                f.getView().findViewById(R.id.impsz).performClick();
            }
        }
        Pin pin = (Pin) host.rest();
        // One press per digit, in the order 1 2 3 4, matching the digits the stored password is
        // built from.
        for (int id : new int[]{R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4}) {
            pin.findViewById(id).performClick();
        }
        return host.rest();
    }

    @Test
    public void theLockOpensAmWhenThereAreNoneThenTheSecretList() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ChatTest.registered(ChatTest.ME, "Asha");
        ChatTest.registered(ChatTest.FRIEND, "Bela");
        new SM(app).createLoginSession("Asha", ChatTest.ME, "+44", "", "Hi", "", "+447700900111", "heart");
        // yourStringName holds a list of ids, each followed by a comma; here it holds only the
        // friend.
        app.getSharedPreferences("loginDetail", Context.MODE_PRIVATE).edit().putString("yourStringName", ChatTest.FRIEND + ",").commit();
        // The stored value is the first 16 of the 20 SHA-1 bytes of "1234" in UTF-8, encoded in
        // Base64 without line breaks.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest("1234".getBytes("UTF-8")), 16);
        app.getSharedPreferences("Password", Context.MODE_PRIVATE).edit().putString("password", Base64.encodeToString(key, Base64.NO_WRAP)).commit();
        Activity sa = host.start(new Intent(app, SA.class));

        AM am = (AM) unlock(sa);
        ListView friends = am.findViewById(R.id.am_list);
        // Picks position 0 with no view, which is enough to fire the list's item click.
        friends.performItemClick(null, 0, 0);
        assertTrue(host.rest() instanceof ChatActivity);
        // The mark sits under the friend's record, keyed by our id, with the value 1L.
        assertEquals(1L, Db.value("users/" + ChatTest.FRIEND + "/for_myself/incognito/" + ChatTest.ME));

        // Closing the chat and letting the host settle brings sa back before the second unlock.
        host.top().finish();
        host.rest();
        SecretList list = (SecretList) unlock(sa);
        // Once a secret chat exists, the same lock leads to SecretList instead of AM, and that
        // chat is its single row.
        assertEquals(1, ((ListView) list.findViewById(R.id.secret_list)).getAdapter().getCount());
    }
}
