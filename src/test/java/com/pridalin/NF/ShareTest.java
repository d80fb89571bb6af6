/*
 * Runs a friend's image post through both of its share paths: the share button on the first feed
 * page, and the share button on the post's comments screen. Each path is expected to open the AM
 * send screen with the one saved friend listed. Picking that friend and sending should toast
 * "Sent" and leave a JSON message in the friend's real-time inbox, filed under ME, that carries
 * the post's image URL. The send screen is then expected to close back to whichever screen opened
 * it. The setup stores the friend both as the comma-terminated login friend list and as a name in
 * that friend's info preferences.
 */
package com.pridalin.NF;

import static com.pridalin.NF.Feed.FRIEND;
import static com.pridalin.NF.Feed.ME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.pridalin.AM;
import com.pridalin.Comments;
import com.pridalin.Db;
import com.pridalin.Host;
import com.pridalin.R;
import com.pridalin.SA;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String CARA = "+1700000000777777";
    private final Host host = new Host();

    @Before
    public void users() {
        Feed.users(ME);
        Feed.follow(FRIEND);
        // The friend list is a comma-terminated string of numbers, so here it holds a single
        // entry.
        Feed.app().getSharedPreferences("loginDetail", 0).edit().putString("yourStringName", CARA + ",").commit();
        // The list on the send screen is expected to show this stored name, not the number.
        Feed.app().getSharedPreferences(CARA + "info", 0).edit().putString("name", "Cara").commit();
    }

    /** Picks the one friend on the send screen and sends; returns the message the friend gets. */
    private JSONObject sendToCara(Activity am) throws Exception {
        assertTrue(am instanceof AM);
        ListView list = am.findViewById(R.id.am_list);
        // Row 0 must be this friend, because the click below picks position 0.
        assertEquals("Cara", list.getItemAtPosition(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        am.findViewById(R.id.am_send).performClick();
        assertEquals("Sent", ShadowToast.getTextOfLatestToast());
        // The inbox is keyed by the receiver first and the sender (ME) second, so each path reads
        // the same location.
        DataSnapshot inbox = Db.read("users/" + CARA + "/for_myself/real_time/" + ME);
        DataSnapshot last = null;
        // Walking to the end keeps the last child in snapshot order. If the inbox is empty, last
        // stays null and the return throws.
        for (DataSnapshot m : inbox.getChildren()) {
            last = m;
        }
        // The message body is stored as a JSON string and is parsed here so its fields can be
        // checked.
        return new JSONObject((String) last.child("message").getValue());
    }

    @Test
    public void aPostIsSharedFromTheFeedAndForwardedFromItsComments() throws Exception {
        // The URL is read back from the database so that both shares can be compared against the
        // same value.
        Feed.post(FRIEND, "image", "p1", 1000, "look", "a.jpg");
        String url = (String) Db.value("image/p1/image_url");
        Activity sa = host.start(new Intent(Feed.app(), SA.class));

        Feed.page(sa, 0).findViewById(R.id.share).performClick();
        Activity am = host.rest();
        // The subj_id extra tells the two entry points apart: "next" from the feed and "forward"
        // from the comments screen.
        assertEquals("next", am.getIntent().getStringExtra("subj_id"));
        JSONObject shared = sendToCara(am);
        // Only the feed share is checked for a subject; the forward below checks only the URL.
        assertEquals("Photos", shared.getString("subject"));
        assertEquals(url, shared.getString("complete_mess"));
        // After sending, the feed activity is expected back on top.
        assertTrue(host.rest() instanceof SA);

        Feed.page(sa, 0).findViewById(R.id.comm).performClick();
        Activity comments = host.rest();
        assertTrue(comments instanceof Comments);
        comments.findViewById(R.id.share).performClick();
        am = host.rest();
        assertEquals("forward", am.getIntent().getStringExtra("subj_id"));
        JSONObject forwarded = sendToCara(am);
        assertEquals(url, forwarded.getString("complete_mess"));
        // After forwarding, the comments screen is expected back on top rather than the feed.
        assertTrue(host.rest() instanceof Comments);
    }
}
