/*
 * Plays several users on one device. Each test builds a group as the first user through the Chats
 * tab, then signs in as other members to see what reached them. Signing in rewrites the session
 * and the friend list, so later screens act as that member; the ChatTest helpers supply the
 * backend users, sending and message rows.
 */
package com.pridalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.pridalin.CV.SM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A group made by one user, its messages reaching every member, and its info screen. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {
    static final String ME = ChatTest.ME;
    static final String FRIEND = ChatTest.FRIEND;
    static final String CARA = "+1700000000777777";

    final Host host = new Host();
    final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        ChatTest.twoUsers();
        ChatTest.registered(CARA, "Cara");
        signIn(ME, "Asha");
    }

    void signIn(String id, String name) {
        // Derives the phone number from the id's last three digits, so CARA, ending in 777, gets
        // +447700900777. The friend list always holds FRIEND and CARA, whoever signs in.
        new SM(app).createLoginSession(name, id, "+44", "", "Hi", "", "+447700900" + id.substring(id.length() - 3), "heart");
        app.getSharedPreferences("loginDetail", Context.MODE_PRIVATE).edit().putString("yourStringName", FRIEND + "," + CARA + ",").commit();
    }

    /** Asha makes a group with Bela and Cara from the Chats tab; its id. */
    String makeGroup(int... friends) {
        SA sa = (SA) host.start(new Intent(app, SA.class));
        for (android.support.v4.app.Fragment chats : sa.getSupportFragmentManager().getFragments()) {
            if (chats instanceof com.pridalin.frag.RC) chats.getView().findViewById(R.id.creategroup).performClick();
        }
        ChatTest.dialog().getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        CG cg = (CG) host.rest();
        RecyclerView list = cg.findViewById(R.id.my_recycler_view);
        // The indexes are rows of the friend picker, tapped in the given order to select them.
        for (int f : friends) {
            Rows.tap(list, f);
        }
        ((EditText) cg.findViewById(R.id.text)).setText("Hikers");
        cg.findViewById(R.id.btnShow).performClick();
        host.rest();
        // Saved group ids are comma separated, and the new group is expected first.
        return app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("groups_id", "").split(",")[0];
    }

    @Test
    public void aGroupMessageReachesEveryMember() throws Exception {
        String group = makeGroup(0, 1);
        MessageActivity chat = (MessageActivity) host.top();
        assertEquals(3, Db.read("group_key/" + group + "/gMember").getChildrenCount());
        ChatTest.send(chat, "Trail at nine");
        chat.finish();
        host.rest();

        for (String member : new String[]{FRIEND, CARA}) {
            // Each member signs in and StartApp is run, after which the first stored row for the
            // group must hold the message.
            signIn(member, "Member");
            AppController.getInstance().StartApp();
            host.rest();
            assertEquals("Trail at nine", ChatTest.row(app, group, 0)[0]);
        }
        // Opened while Cara, the last member signed in, is the user.
        MessageActivity theirs = (MessageActivity) host.start(new Intent(app, MessageActivity.class).putExtra("id", group).putExtra("tabNo", "3"));
        assertEquals("Trail at nine", theirs.user_list.get(0).getMessage());
        ChatTest.bubble(theirs, 0).performClick();
    }

    @Test
    public void aGroupIsBlockedFromItsMenu() {
        String group = makeGroup(0);
        // Item 6 of the chat menu blocks the group; the blocked ids are a comma list in
        // phone_number, and the group must head it.
        ChatTest.menu((MessageActivity) host.top(), 6);
        yes();
        assertTrue(app.getSharedPreferences("loginDetail", Context.MODE_PRIVATE).getString("phone_number", "").startsWith(group + ","));
    }

    /**
     * Confirms the latest alert dialog and idles the looper, so its work finishes before the next
     * check.
     */
    static void yes() {
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    GI info(String group) {
        host.rest();
        return (GI) host.start(new Intent(app, GI.class).putExtra("id", group));
    }

    @Test
    public void theOwnerAddsChangesAndRemovesAndAMemberLeaves() throws Exception {
        String group = makeGroup(0);
        String members = "group_key/" + group + "/gMember";
        GI gi = info(group);
        // Two rows: the owner and the one friend chosen.
        assertEquals(2, ((RecyclerView) gi.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
        ((EditText) gi.findViewById(R.id.topic)).setText("Sunday walks");
        gi.sendDesc(null);
        assertEquals("Sunday walks", Db.value("group_key/" + group + "/gTopics"));

        gi.addMem(null);
        AM am = (AM) host.rest();
        android.widget.ListView people = am.findViewById(R.id.am_list);
        // Only one person is offered, and checking it and sending must add Cara.
        assertEquals(1, people.getAdapter().getCount());
        people.setItemChecked(0, true);
        am.findViewById(R.id.am_send).performClick();
        host.rest();
        assertTrue(Db.read(members).hasChild(CARA));

        gi = info(group);
        RecyclerView list = gi.findViewById(R.id.my_recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        int cara = 0;
        // Row order is not fixed, so Cara's row is found by its subject; the loop assumes she is
        // listed.
        while (!gi.messages.get(cara).getSubject().equals(CARA)) {
            cara++;
        }
        Rows.tap(list, cara);
        yes();
        assertTrue(!Db.read(members).hasChild(CARA));

        signIn(FRIEND, "Bela");
        gi = info(group);
        // A member's leave removes only that member, leaving the owner as the one remaining.
        gi.findViewById(R.id.btnShow).performClick();
        yes();
        assertEquals(1, Db.read(members).getChildrenCount());

        signIn(ME, "Asha");
        gi = info(group);
        // The owner's leave deletes the whole group record, and the progress dialog must be closed
        // afterwards.
        gi.findViewById(R.id.btnShow).performClick();
        yes();
        assertTrue(!Db.read("group_key/" + group).exists());
        assertTrue(!gi.pDialog.isShowing());
    }

    /**
     * Native graphics, so the picked picture is decoded as real image data.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theOwnerChangesTheGroupPhotoThroughPs() throws Exception {
        String group = makeGroup(0);
        GI gi = info(group);
        gi.changePics(null);
        // Feeds the picker result straight back as a file uri, which opens the photo screen.
        shadowOf(gi).receiveResult(shadowOf(gi).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(AttachTest.picture("DCIM/group.jpg"))));
        PS ps = (PS) host.rest();
        ps.SaveImage(null);
        host.rest();
        // The upload finishes later, so the test polls. %2F is an encoded slash, so the stored url
        // must contain the path <group>/profile/.
        assertTrue(Host.until(() -> Db.value("group_key/" + group + "/gPhoto").toString().contains(group + "%2Fprofile%2F")));
    }
}
