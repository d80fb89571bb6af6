/*
 * Drives a challenge from start to finish. The signed-in user writes a text status through the
 * create sheet, sends the post as a challenge to a friend picked from a list, and then the test
 * signs in as that friend and opens the pending challenge. Database writes made through Db, and
 * the login kept in shared preferences, carry over between the two Host sessions. The second half
 * therefore reads what the first half wrote.
 */
package com.pridalin.NF;

import static com.pridalin.NF.Feed.FRIEND;
import static com.pridalin.NF.Feed.ME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.pridalin.AM;
import com.pridalin.Db;
import com.pridalin.DuetImages;
import com.pridalin.Host;
import com.pridalin.R;
import com.pridalin.Rows;
import com.pridalin.SA;
import com.pridalin.VF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

    @Test
    public void aChallengeIsSentAndTheFriendOpensIt() {
        Feed.users(ME);
        // Puts the friend's id, followed by a comma, into the "loginDetail" preferences. The
        // friend list on the AM screen is expected to show it as row 0, which is clicked later.
        Feed.app().getSharedPreferences("loginDetail", 0).edit().putString("yourStringName", FRIEND + ",").commit();
        Host host = new Host();
        Activity sa = host.start(new Intent(Feed.app(), SA.class));
        Feed.newsF(sa).getView().findViewById(R.id.creategroup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.status_create).performClick();
        Activity ts = host.rest();
        ((EditText) ts.findViewById(R.id.ts_text)).setText("Beat this");
        ts.findViewById(R.id.ts_done).performClick();
        host.rest();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The challenge button only becomes enabled once the sheet is ready, so the test polls
        // with Host.until before clicking it.
        assertTrue(Host.until(() -> sheet.findViewById(R.id.challenge).isEnabled()));

        sheet.findViewById(R.id.challenge).performClick();
        Activity am = host.rest();
        assertTrue(am instanceof AM);
        ListView friends = am.findViewById(R.id.am_list);
        friends.performItemClick(friends.getChildAt(0), 0, 0);
        am.findViewById(R.id.am_send).performClick();
        assertTrue(host.rest() instanceof SA);
        assertEquals("Challenge Send", ShadowToast.getTextOfLatestToast());
        DataSnapshot challenge = Db.read("users/" + FRIEND + "/for_myself/challenge").getChildren().iterator().next();
        assertEquals(ME, challenge.child("sender").getValue());

        // Writes a second challenge entry whose url, topic, sender and blur all hold an id that
        // has no user node. The pending list must still hold exactly one row, so this entry is
        // expected to be skipped.
        for (String field : new String[]{"url", "topic", "sender", "blur"}) {
            Db.write("users/" + FRIEND + "/for_myself/challenge/gone/" + field, "+1700000000999999");
        }
        // Switches the login session to the friend, and uses a new Host so SA is created again for
        // that user.
        Feed.signIn(FRIEND);
        host = new Host();
        sa = host.start(new Intent(Feed.app(), SA.class));
        Feed.newsF(sa).getView().findViewById(R.id.settings).performClick();
        Activity pending = host.rest();
        assertTrue(pending instanceof VF);
        RecyclerView list = pending.findViewById(R.id.my_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, pending.findViewById(R.id.progressBar1).getVisibility());
        Rows.tap(list, 0);

        Activity duet = host.rest();
        assertTrue(duet instanceof DuetImages);
        // The duet screen gets the challenge picture as the "paths" extra, and that path must
        // already be a file on disk.
        assertTrue(new File(duet.getIntent().getStringExtra("paths")).isFile());
    }
}
