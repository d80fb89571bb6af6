/*
 * Drives two registered users through one-to-one chat on a single Robolectric application, using
 * signIn to switch between them so each user's phone is played in turn on shared storage. Messages
 * go out through MessageActivity into the database tree that Db writes and reads as DataSnapshot,
 * where each recipient's for_myself/real_time node holds incoming entries. They come in when
 * AppController's StartApp or realTimeChat runs for the other user. Local history is read back
 * through ChatList tables named after the peer, and helpers click views, dialogs, popups and menus
 * the way a user would. Most tests call host.rest() after each action before asserting, and many
 * depend on the order of sign-in, send and start calls to play one side and then the other.
 */
package com.pridalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.pridalin.CV.SM;
import com.pridalin.database.ChatList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** One-to-one chat between two signed-in users, each on their own phone (session). */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Both users run on the same application, so their local tables and preferences share storage
     * and a test can read either side's rows right after acting as the other.
     */
    static final String ME = "+1700000000111111";
    static final String FRIEND = "+1700000000456789";

    /**
     * Starts the activities under test; the tests use the result of its rest() call as the
     * activity left on top after an action.
     */
    final Host host = new Host();
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Every test begins with both users' public nodes written and Asha signed in, so a test that
     * plays Bela must call signIn(FRIEND, ...) itself.
     */
    @Before
    public void signedIn() {
        twoUsers();
        signIn(ME, "Asha");
    }

    /** Asha and Bela registered, and the permissions the chat asks for granted. */
    static void twoUsers() {
        // Permissions granted through the application shadow hold for every activity started
        // later, so this must happen before the first chat opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        registered(ME, "Asha");
        registered(FRIEND, "Bela");
    }

    /** The user's public node as registration writes it. */
    static void registered(String id, String name) {
        // Every field is a string, with online and event set to "0" and sender empty; the presence
        // test later overwrites online, event and sender under this same node to drive the peer's
        // status line.
        java.util.Map<String, Object> others = new java.util.HashMap<>();
        others.put("name", name);
        others.put("online", "0");
        others.put("event", "0");
        others.put("sender", "");
        // The node sits under for_others, and registered is also called for extra ids such as
        // Cara's so that those users exist too.
        Db.write("users/" + id + "/for_others", others);
    }

    /**
     * Passes createLoginSession fixed arguments plus a phone number made from "+447700900" and the
     * id's last three characters, so ME gets "+447700900111" and FRIEND "+447700900789".
     */
    static void signIn(String id, String name) {
        Context app = RuntimeEnvironment.getApplication();
        new SM(app).createLoginSession(name, id, "+44", "", "Hi", "", "+447700900" + id.substring(id.length() - 3), "heart");
        // Stores the other user's display name in preferences named after that user plus "info";
        // signing in as ME writes "Bela" into FRIEND + "info", the same file the wallpaper test
        // reads later.
        app.getSharedPreferences((id.equals(ME) ? FRIEND : ME) + "info", Context.MODE_PRIVATE).edit()
                .putString("name", id.equals(ME) ? "Bela" : "Asha").commit();
    }

    /**
     * Opens MessageActivity for a peer id with tabNo "3" and returns it cast, so callers can reach
     * user_list, context_menu and the views directly.
     */
    MessageActivity chat(String with) {
        return (MessageActivity) host.start(new Intent(app, MessageActivity.class).putExtra("id", with).putExtra("tabNo", "3"));
    }

    /**
     * Fills the draft field and clicks send as a user would; empty or whitespace text is passed
     * through unchanged so tests can check how the activity handles it.
     */
    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.text)).setText(text);
        chat.findViewById(R.id.sends).performClick();
    }

    /**
     * Reads one column of every stored row in a peer's local table, in cursor order. The table
     * name is "c" plus the peer id without "+", so FRIEND gives "c1700000000456789". The
     * assertions treat column 0 as the text, 3 as the direction, 5 as the tick state, 9 as the
     * reaction and 10 as the message id.
     */
    static String[] row(Context c, String peer, int column) {
        Cursor cursor = new ChatList(c, "c" + peer.replace("+", "")).getAllData();
        String[] values = new String[cursor.getCount()];
        // The array is sized from getCount before the loop, so an empty table yields a zero-length
        // array, which tests use to assert that nothing was stored.
        for (int i = 0; cursor.moveToNext(); i++) {
            values[i] = cursor.getString(column);
        }
        cursor.close();
        return values;
    }

    /**
     * Checks the three places a sent text ends up: the local row, the on-screen bubble with its
     * tick image and "Today " date, and exactly one entry in Bela's queue.
     */
    @Test
    public void aTextIsShownStoredAndLandsInThePeersQueue() throws Exception {
        MessageActivity chat = chat(FRIEND);
        send(chat, "Hello Bela");
        host.rest();

        assertEquals("Hello Bela", row(app, FRIEND, 0)[0]);
        // The sent tick is checked through an inline img tag named rights inside the time text.
        assertTrue(chat.user_list.get(0).getTime().contains("<img src='rights'>"));
        android.view.View first = ((RecyclerView) chat.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView;
        assertTrue(((TextView) first.findViewById(R.id.dates)).getText().toString().startsWith("Today "));
        DataSnapshot queue = Db.read("users/" + FRIEND + "/for_myself/real_time/" + ME);
        assertEquals(1, queue.getChildrenCount());
        // The queued child's message value is a JSON string, so it is parsed before complete_mess
        // and subject are read.
        JSONObject wire = new JSONObject((String) queue.getChildren().iterator().next().child("message").getValue());
        assertEquals("Hello Bela", wire.getString("complete_mess"));
        assertEquals("Text", wire.getString("subject"));

        // A whitespace-only draft must not add a row: the table still holds a single message
        // afterwards.
        send(chat, "   ");
        host.rest();
        assertEquals(1, row(app, FRIEND, 0).length);
    }

    /**
     * Plays both phones in turn: Bela sends, Asha's StartApp takes the text in, and after Asha has
     * opened and closed the chat, Bela's realTimeChat shows her own copy as read.
     */
    @Test
    public void aMessageFromThePeerIsStoredShownAndReadTicksGoBack() throws Exception {
        friendSends("Hi Asha");
        // Column 10 of Bela's own copy, in the table keyed by ME, is kept so the read state can
        // later be shown on the same row rather than a new one.
        String id = row(app, ME, 10)[0];

        signIn(ME, "Asha");
        AppController.getInstance().StartApp();
        host.rest();
        assertEquals("Hi Asha", row(app, FRIEND, 0)[0]);
        assertEquals("reciever", row(app, FRIEND, 3)[0]);
        // Once the message is taken in, Asha's whole real_time node is empty, so its value reads
        // back as null.
        assertNull(Db.value("users/" + ME + "/for_myself/real_time"));
        // The recent-chat list is a comma-separated string in preferences, so the peer must come
        // first with its trailing comma.
        assertTrue(app.getSharedPreferences("recenet_chat", Context.MODE_PRIVATE).getString("username", "").startsWith(FRIEND + ","));
        assertEquals(1, shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        MessageActivity mine = chat(FRIEND);
        assertEquals("Hi Asha", mine.user_list.get(mine.user_list.size() - 1).getMessage());
        // The chat is opened and finished before switching to Bela, and the read state is checked
        // only after that switch.
        mine.finish();
        host.rest();

        signIn(FRIEND, "Bela");
        AppController.getInstance().realTimeChat();
        host.rest();
        // Bela's row for this message now reads "read" in column 5 and keeps the same id in column
        // 10.
        assertEquals("read", row(app, ME, 5)[0]);
        assertEquals(id, row(app, ME, 10)[0]);
    }

    /**
     * Returns the i-th queued message from one sender to one recipient, counting in the snapshot's
     * child order and parsing its JSON string. If fewer than i + 1 entries are queued,
     * Iterator.next throws NoSuchElementException and the test fails. For example, queued(FRIEND,
     * ME, 1) skips the first child and returns the second.
     */
    static JSONObject queued(String to, String from, int i) throws Exception {
        java.util.Iterator<DataSnapshot> it = Db.read("users/" + to + "/for_myself/real_time/" + from).getChildren().iterator();
        DataSnapshot d = it.next();
        for (; i > 0; i--) {
            d = it.next();
        }
        return new JSONObject((String) d.child("message").getValue());
    }

    /**
     * The first text is scheduled for tomorrow through the more button's date and time pickers,
     * and a second is sent at once. Both sit in Bela's queue, but only the immediate one is stored
     * when Bela starts; the scheduled one surfaces through the alarm.
     */
    @Test
    public void aScheduledMessageComesThroughTheAlarmAndTheNextIsSentNow() throws Exception {
        MessageActivity chat = chat(FRIEND);
        ((EditText) chat.findViewById(R.id.text)).setText("Wake up");
        chat.findViewById(R.id.more).performClick();
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DAY_OF_MONTH, 1);
        // Calendar months are zero-based, which is also what DatePickerDialog.updateDate expects,
        // so the values pass straight across.
        date.updateDate(tomorrow.get(java.util.Calendar.YEAR), tomorrow.get(java.util.Calendar.MONTH), tomorrow.get(java.util.Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time picker is read only after the date dialog's click has run on the main looper,
        // so the looper is idled before the latest dialog is fetched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sending "Now" after the pickers gives a second queued entry to compare with the
        // scheduled one.
        send(chat, "Now");
        host.rest();

        JSONObject scheduled = queued(FRIEND, ME, 0);
        assertEquals("Wake up", scheduled.getString("complete_mess"));
        // The scheduled entry carries its due time in field a as epoch milliseconds later than
        // now, while the immediate one at index 1 has an empty a.
        assertTrue(Long.parseLong(scheduled.getString("a")) > System.currentTimeMillis());
        assertEquals("", queued(FRIEND, ME, 1).getString("a"));
        chat.finish();
        host.rest();

        signIn(FRIEND, "Bela");
        AppController.getInstance().StartApp();
        host.rest();
        // Row 0 of Bela's table is the immediate text, not the scheduled one.
        assertEquals("Now", row(app, ME, 0)[0]);
        android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The clock never reaches tomorrow during the test, so the next scheduled alarm's
        // PendingIntent is sent directly. The main looper is then idled so the notification with
        // id 5 is posted before it is read.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Notification alarm = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
        assertEquals("Wake up", shadowOf(alarm).getContentText().toString());
    }

    /** The peer's phone sends texts to me. */
    void friendSends(String... texts) {
        // Bela's session is still active when this returns, so a caller that carries on as Asha
        // must sign her back in, as fromFriend does.
        signIn(FRIEND, "Bela");
        MessageActivity theirs = chat(ME);
        for (String t : texts) {
            send(theirs, t);
        }
        // The chat is finished and the host rested before returning, so the caller never acts
        // while Bela's chat is still open.
        theirs.finish();
        host.rest();
    }

    /** The peer's phone sends texts to me; then my phone starts and takes them in. */
    void fromFriend(String... texts) {
        // Leaves Asha signed in with her StartApp already run, the state most receiving tests
        // assert against.
        friendSends(texts);
        signIn(ME, "Asha");
        AppController.getInstance().StartApp();
        host.rest();
    }

    /**
     * Returns the wrap_me view inside the bubble at a position; if that position is not laid out,
     * the view holder is null and this throws.
     */
    static android.view.View bubble(MessageActivity chat, int pos) {
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        return list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.wrap_me);
    }

    /**
     * Asha reacts to Bela's text through the bubble's popup; the chosen entry stores e_love in
     * column 9, and Bela sees the same emotion after her realTimeChat.
     */
    @Test
    public void aReactionIsStoredAndShownToThePeer() {
        fromFriend("Hi Asha");
        MessageActivity mine = chat(FRIEND);
        bubble(mine, 0).performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.view.ViewGroup) ((android.view.ViewGroup) popup.getContentView()).getChildAt(0)).getChildAt(1).performClick();
        host.rest();
        assertEquals("e_love", row(app, FRIEND, 9)[0]);
        mine.finish();
        host.rest();

        signIn(FRIEND, "Bela");
        AppController.getInstance().realTimeChat();
        host.rest();
        MessageActivity theirs = chat(ME);
        assertEquals("e_love", theirs.user_list.get(0).getEmotion());
    }

    /**
     * Opens the per-message sheet by calling onSwiped directly with a left swipe for the view
     * holder at a position, then returns whichever dialog is now the latest.
     */
    static android.app.Dialog sheet(MessageActivity chat, int pos) {
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        chat.onSwiped(list.findViewHolderForAdapterPosition(pos), android.support.v7.widget.helper.ItemTouchHelper.LEFT, pos);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Two sends give "One" at position 0 and "Two" at 1. Starring position 1 puts only "Two" in
     * StaredM, a reminder on position 0 posts a notification naming Bela and the text, and
     * deleting position 0 leaves only "Two".
     */
    @Test
    public void theSheetStarsRemindsAndDeletes() throws Exception {
        MessageActivity chat = chat(FRIEND);
        send(chat, "One");
        send(chat, "Two");
        host.rest();
        sheet(chat, 1).findViewById(R.id.star_click).performClick();
        StaredM starred = (StaredM) host.start(new Intent(app, StaredM.class).putExtra("id", FRIEND).putExtra("tabNo", "4"));
        assertEquals(1, starred.user_list.size());
        assertEquals("Two", starred.user_list.get(0).getMessage());
        starred.finish();
        host.rest();

        sheet(chat, 0).findViewById(R.id.reminder).performClick();
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so the reminder is set for 1 January 2099, long after the test runs,
        // and its alarm is then fired directly.
        date.updateDate(2099, 0, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((android.app.TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Notification alarm = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
        // The reminder text joins the peer's name and the message with ":-" followed by two
        // spaces, so the exact string is compared.
        assertEquals("Bela:-  One", shadowOf(alarm).getContentText().toString());

        // The delete needs the AlertDialog's positive button after the sheet's bottom_sheet click;
        // afterwards both the list and the table hold only the "Two" row.
        sheet(chat, 0).findViewById(R.id.bottom_sheet).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.rest();
        assertEquals(1, chat.user_list.size());
        assertEquals("Two", row(app, FRIEND, 0)[0]);
        assertEquals(1, row(app, FRIEND, 0).length);
    }

    /**
     * Two clicks on send with an empty draft queue an entry with subject Kick and store nothing
     * locally; Bela then gets exactly one notification at start-up.
     */
    @Test
    public void aDoubleTapOnAnEmptyDraftKicksThePeer() throws Exception {
        MessageActivity chat = chat(FRIEND);
        chat.findViewById(R.id.sends).performClick();
        chat.findViewById(R.id.sends).performClick();
        host.rest();
        assertEquals("Kick", queued(FRIEND, ME, 0).getString("subject"));
        assertEquals(0, row(app, FRIEND, 0).length);
        chat.finish();
        host.rest();

        signIn(FRIEND, "Bela");
        AppController.getInstance().StartApp();
        host.rest();
        assertEquals(1, shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    /**
     * Returns the latest dialog cast to the support AlertDialog; if the latest dialog is another
     * kind, this throws ClassCastException.
     */
    static android.support.v7.app.AlertDialog dialog() {
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Searches depth-first, in pre-order, checking v itself before its children in index order,
     * and returns the first view of the given type. It returns null when nothing matches, so a
     * caller that chains a call on the result fails with NullPointerException.
     */
    static <T extends android.view.View> T find(android.view.View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks a button of the latest dialog and rests, so any follow-up dialog or activity is in
     * place for the next step.
     */
    void press(int button) {
        dialog().getButton(button).performClick();
        host.rest();
    }

    /**
     * A draft survives finishing and reopening the chat. The img6 template dialog is then used to
     * add "On my way", send it from the list, and remove it again.
     */
    @Test
    public void theDraftIsKeptAndTemplatesAreAddedSentAndRemoved() throws Exception {
        MessageActivity chat = chat(FRIEND);
        ((EditText) chat.findViewById(R.id.text)).setText("Half written");
        chat.finish();
        host.rest();
        chat = chat(FRIEND);
        // The text is compared after trim, so only the words must survive, not any surrounding
        // spaces.
        assertEquals("Half written", ((EditText) chat.findViewById(R.id.text)).getText().toString().trim());

        chat.findViewById(R.id.img6).performClick();
        // Positive on the first img6 dialog opens a second one, whose EditText is found by type
        // inside its decor view.
        press(DialogInterface.BUTTON_POSITIVE);
        find(dialog().getWindow().getDecorView(), EditText.class).setText("On my way");
        press(DialogInterface.BUTTON_POSITIVE);
        chat.findViewById(R.id.img6).performClick();
        android.widget.ListView items = dialog().getListView();
        assertEquals("On my way", items.getAdapter().getItem(0));
        // Clicking a template opens a dialog: its positive button sends the template here, and its
        // negative button removes it further down.
        items.performItemClick(null, 0, 0);
        host.rest();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("On my way", queued(FRIEND, ME, 0).getString("complete_mess"));

        chat.findViewById(R.id.img6).performClick();
        dialog().getListView().performItemClick(null, 0, 0);
        host.rest();
        press(DialogInterface.BUTTON_NEGATIVE);
        // Templates are kept as a string in the loginDetail preferences, which is empty once the
        // only template is removed.
        assertEquals("", app.getSharedPreferences("loginDetail", Context.MODE_PRIVATE).getString("templates", ""));
    }

    /**
     * Opens the img8 popup and clicks every list item whose MenuItem id equals the given id. The
     * loop does not stop at the first match, and nothing is clicked if no item matches.
     */
    static void menu(MessageActivity chat, int id) {
        chat.findViewById(R.id.img8).performClick();
        android.widget.ListView items = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), android.widget.ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == id) {
                items.performItemClick(null, i, 0);
            }
        }
    }

    /**
     * Drives the img8 menu by item id: 5 adds Bela to the favourite chat_list, 7 posts
     * notification 10, delte_con clears the conversation and 6 blocks. While blocked, a text from
     * Bela is not stored; reopening the chat offers to unblock, which removes both blocked_by
     * nodes.
     */
    @Test
    public void theChatMenuMutesTakesAScreenshotClearsAndBlocks() throws Exception {
        MessageActivity chat = chat(FRIEND);
        send(chat, "Hello");
        host.rest();
        menu(chat, 5);
        assertEquals(FRIEND + ",", app.getSharedPreferences("favourite", Context.MODE_PRIVATE).getString("chat_list", ""));
        menu(chat, 7);
        android.app.NotificationManager notes = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 10 is waited for with Host.until instead of being checked at once.
        assertTrue(Host.until(() -> shadowOf(notes).getNotification(10) != null));

        menu(chat, R.id.delte_con);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, chat.user_list.size());
        assertEquals(0, row(app, FRIEND, 0).length);

        menu(chat, 6);
        press(DialogInterface.BUTTON_POSITIVE);
        // Blocking writes two marks: one under Bela's for_myself node and one under Asha's
        // for_others node.
        assertTrue(Db.read("users/" + FRIEND + "/for_myself/blocked_by/" + ME).exists());
        assertTrue(Db.read("users/" + ME + "/for_others/blocked_by/" + FRIEND).exists());
        chat.finish();
        host.rest();
        fromFriend("Are you there?");
        assertEquals(0, row(app, FRIEND, 0).length);

        // The reopened chat shows a dialog at once, and its positive button unblocks.
        chat(FRIEND);
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(Db.value("users/" + FRIEND + "/for_myself/blocked_by"));
        assertNull(Db.value("users/" + ME + "/for_others/blocked_by"));
        fromFriend("Back again");
        assertEquals("Back again", chat(FRIEND).user_list.get(0).getMessage());
    }

    /**
     * The online and event values are epoch seconds compared with the current time. Online at now
     * + 5 reads as online; sender ME with event at now + 4 shows is typing; online at now - 7200,
     * i.e. 7200 seconds back, reads as 2 hours ago once event returns to "0".
     */
    @Test
    public void thePeersPresenceAndTypingShowAndMyHeartbeatRuns() throws Exception {
        MessageActivity chat = chat(FRIEND);
        long now = System.currentTimeMillis() / 1000;
        Db.write("users/" + FRIEND + "/for_others/online", (now + 5) + "");
        host.rest();
        TextView status = chat.findViewById(R.id.Button02);
        assertEquals("online", status.getText().toString());
        Db.write("users/" + FRIEND + "/for_others/sender", ME);
        Db.write("users/" + FRIEND + "/for_others/event", (now + 4) + "");
        // The status line is asserted right after the database writes, with no rest in between.
        assertTrue(status.getText().toString().startsWith("is typing"));
        Db.write("users/" + FRIEND + "/for_others/online", (now - 7200) + "");
        Db.write("users/" + FRIEND + "/for_others/event", "0");
        assertEquals("2 hours ago", status.getText().toString());

        // Asha's own heartbeat replaces the registered "0" with epoch seconds no earlier than the
        // time taken at the start of this test.
        Host.until(() -> !"0".equals(Db.value("users/" + ME + "/for_others/online")));
        assertTrue(Long.parseLong((String) Db.value("users/" + ME + "/for_others/online")) >= now);

        chat.finish();
        host.rest();
        Db.write("users/" + FRIEND + "/for_others/online", (now + 5) + "");
        // After the chat closes, a fresh online value for Bela leaves the second part of
        // getUserTym at 0.
        assertEquals(0, (int) AppController.getInstance().getUserTym().second);
    }

    /**
     * Twenty sends, then opening and closing StaredM twice over the chat, then two loadMore calls
     * must still leave exactly twenty items, so neither resuming nor paging repeats rows.
     */
    @Test
    public void aReturnToTheChatShowsEachMessageOnce() {
        MessageActivity chat = chat(FRIEND);
        for (int i = 0; i < 20; i++) {
            send(chat, "Note " + i);
        }
        for (int i = 0; i < 2; i++) {
            host.start(new Intent(app, StaredM.class).putExtra("id", FRIEND)).finish();
            host.rest();
        }
        chat.loadMore(null);
        chat.loadMore(null);
        assertEquals(20, chat.user_list.size());
    }

    /**
     * Sets the shadow connectivity manager's active network to a connected Wi-Fi network, or to
     * null for no network at all.
     */
    static void online(boolean on) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * While offline, a text goes to the offline ChatList table instead of Bela's queue; StartApp
     * with the network back sends it and empties that table. A second offline text goes out
     * through the SendMess service started after the network returns, and its row's column 5 ends
     * with first_check.
     */
    @Test
    public void textsSentOfflineGoOutWhenTheConnectionComesBack() throws Exception {
        MessageActivity chat = chat(FRIEND);
        online(false);
        send(chat, "First");
        host.rest();
        assertEquals(1, new ChatList(app, "offline").getAllData().getCount());
        assertNull(Db.value("users/" + FRIEND + "/for_myself/real_time"));

        online(true);
        AppController.getInstance().StartApp();
        host.rest();
        assertEquals("First", queued(FRIEND, ME, 0).getString("complete_mess"));
        assertEquals(0, new ChatList(app, "offline").getAllData().getCount());

        online(false);
        send(chat, "Second");
        online(true);
        // Time is advanced 11 seconds before the next started service is read. Robolectric only
        // records startService calls, so the captured intent is run by hand through a built
        // SendMess.
        host.rest(java.time.Duration.ofSeconds(11));
        Intent resend = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        org.robolectric.Robolectric.buildService(com.pridalin.Service.SendMess.class, resend).create().startCommand(0, 1);
        host.rest();
        // The second text is at index 1 because the first is still queued at index 0.
        assertEquals("Second", queued(FRIEND, ME, 1).getString("complete_mess"));
        assertTrue(row(app, FRIEND, 5)[1].endsWith("first_check"));
    }

    /**
     * Asha takes in Bela's text, then opens and closes the chat while offline; Bela's row reads
     * "read" only after the network returns and Asha's StartApp runs.
     */
    @Test
    public void aReadTickHeldOfflineGoesBackWhenTheAppConnects() throws Exception {
        friendSends("Hi Asha");
        signIn(ME, "Asha");
        AppController.getInstance().realTimeChat();
        host.rest();
        online(false);
        chat(FRIEND).finish();
        host.rest();
        online(true);
        AppController.getInstance().StartApp();
        host.rest();

        signIn(FRIEND, "Bela");
        AppController.getInstance().realTimeChat();
        host.rest();
        assertEquals("read", row(app, ME, 5)[0]);
    }

    /**
     * Asha's own text is sent before Bela's arrives. With Bela shown online for another 60
     * seconds, opening the chat and running realTimeChat add a check_post entry at index 1, while
     * "Hello Bela" stays at index 0 in Bela's queue.
     */
    @Test
    public void aReadTickLeavesMyMessagesWaitingForThePeer() throws Exception {
        MessageActivity mine = chat(FRIEND);
        send(mine, "Hello Bela");
        mine.finish();
        friendSends("Hi Asha");
        signIn(ME, "Asha");
        Db.write("users/" + FRIEND + "/for_others/online", (System.currentTimeMillis() / 1000 + 60) + "");
        chat(FRIEND);
        AppController.getInstance().realTimeChat();
        host.rest();
        assertEquals("check_post", queued(FRIEND, ME, 1).getString("subject"));
        assertEquals("Hello Bela", queued(FRIEND, ME, 0).getString("complete_mess"));
    }

    /**
     * Starts ChatService directly with one message passed as a JSON string in the msg extra, with
     * every field the test fills in. It then checks that the foreground notification's channel is
     * registered with the NotificationManager and that the text is stored for Bela.
     */
    @Test
    public void theChatServiceKeepsItsNoticeInAChannelAndStoresTheMessage() throws Exception {
        JSONObject json = new JSONObject().put("complete_mess", "Hi Asha").put("image_url", "").put("subject", "Text")
                .put("id_no", "1700000001").put("time", "10:00 AM").put("extraStr", "").put("file_size", "")
                .put("bmpstring", "").put("viral_name", "Bela").put("a", "").put("sender_id", FRIEND);
        android.app.Service service = org.robolectric.Robolectric.buildService(com.pridalin.Service.ChatService.class,
                new Intent().putExtra("msg", json.toString())).create().startCommand(0, 1).get();
        String channel = shadowOf(service).getLastForegroundNotification().getChannelId();
        // A channel id alone does not pass; getNotificationChannel must also find that channel.
        assertTrue(channel != null && app.getSystemService(android.app.NotificationManager.class).getNotificationChannel(channel) != null);
        assertEquals("Hi Asha", row(app, FRIEND, 0)[0]);
    }

    /**
     * With a pending tick for Bela set, the job is started and stopped at once; 11 seconds later
     * no service has been started.
     */
    @Test
    public void theResendJobStopsWhenTheSystemStopsIt() {
        app.getSharedPreferences("recenet_chat", Context.MODE_PRIVATE).edit().putString("pendingTick", FRIEND).commit();
        OreoService job = org.robolectric.Robolectric.buildService(OreoService.class).create().get();
        job.onStartJob(null);
        job.onStopJob(null);
        host.rest(java.time.Duration.ofSeconds(11));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /**
     * The recent list names three chats with the first one hidden, so two rows show. After both an
     * Update and an AddNew change for Bela, the row at position 1 must still open Cara rather than
     * another chat.
     */
    @Test
    public void aChatListedAfterAHiddenOneKeepsItsOwnRow() {
        String hidden = "+1700000000999999", cara = "+1700000000777777";
        app.getSharedPreferences("recenet_chat", Context.MODE_PRIVATE).edit().putString("username", hidden + "," + FRIEND + "," + cara + ",").commit();
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("hideList", hidden + ",").commit();
        registered(cara, "Cara");
        Activity sa = host.start(new Intent(app, SA.class));
        for (String change : new String[]{"Update", "AddNew"}) {
            new SM(app).notifyAllAct(change, FRIEND);
            host.rest();
            assertEquals(2, recents(sa).getAdapter().getItemCount());
            recents(sa).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.topUp).performClick();
            Activity opened = host.rest();
            // The change name is the assertion message, so a failure shows which of the two rounds
            // broke.
            assertEquals(change, cara, opened.getIntent().getStringExtra("id"));
            opened.finish();
            host.rest();
        }
    }

    /**
     * Finds the RC fragment among the activity's support fragments and returns its
     * my_recycler_view, or null if no such fragment is attached.
     */
    static RecyclerView recents(Activity sa) {
        for (android.support.v4.app.Fragment f : ((android.support.v7.app.AppCompatActivity) sa).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.pridalin.frag.RC) {
                return f.getView().findViewById(R.id.my_recycler_view);
            }
        }
        return null;
    }

    /**
     * Opens Bela from the first row, then uses creategroup with a number: an unknown number gives
     * a toast, and the indexed one opens Cara's chat. A long press, list item 1 and a confirm then
     * remove the chat and its rows.
     */
    @Test
    public void theChatListShowsOpensAddsAndDeletesChats() throws Exception {
        // index/_memberid maps Cara's phone number to her id, which is what the second creategroup
        // lookup finds.
        Db.write("index/_memberid/+447700900777", "+1700000000777777");
        registered("+1700000000777777", "Cara");
        MessageActivity chat = chat(FRIEND);
        send(chat, "See you at six");
        chat.finish();
        Activity sa = host.start(new Intent(app, SA.class));
        RecyclerView list = recents(sa);
        android.view.View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(((TextView) row.findViewById(R.id.tvName)).getText().toString().contains("Bela"));
        row.findViewById(R.id.topUp).performClick();
        Activity opened = host.rest();
        assertEquals(FRIEND, opened.getIntent().getStringExtra("id"));
        opened.finish();
        host.rest();

        sa.findViewById(R.id.creategroup).performClick();
        find(dialog().getWindow().getDecorView(), EditText.class).setText("+447700900000");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("No Users Found With this Number", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        sa.findViewById(R.id.creategroup).performClick();
        find(dialog().getWindow().getDecorView(), EditText.class).setText("+447700900777");
        press(DialogInterface.BUTTON_POSITIVE);
        // host.top() is read here instead of a rest result, because press has already rested.
        opened = host.top();
        assertEquals("+1700000000777777", opened.getIntent().getStringExtra("id"));
        opened.finish();
        host.rest();

        recents(sa).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.topUp).performLongClick();
        host.rest();
        dialog().getListView().performItemClick(null, 1, 0);
        host.rest();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, recents(sa).getAdapter().getItemCount());
        assertEquals(0, row(app, FRIEND, 0).length);
    }

    /**
     * img7 opens the incognito ChatActivity for Bela and writes 1 under her incognito node. When
     * Bela starts, that node is cleared, and the first notification's first action opens the same
     * activity for Asha.
     */
    @Test
    public void anIncognitoInviteOpensTheSecretChatOnBothSides() throws Exception {
        MessageActivity chat = chat(FRIEND);
        chat.findViewById(R.id.img7).performClick();
        Activity mine = host.rest();
        assertTrue(mine instanceof com.pridalin.incognitoChat.activity.ChatActivity);
        assertEquals(FRIEND, mine.getIntent().getStringExtra("user_id"));
        assertEquals(1L, Db.value("users/" + FRIEND + "/for_myself/incognito/" + ME));

        signIn(FRIEND, "Bela");
        AppController.getInstance().StartApp();
        host.rest();
        assertNull(Db.value("users/" + FRIEND + "/for_myself/incognito"));
        android.app.NotificationManager notes = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification invite = shadowOf(notes).getAllNotifications().get(0);
        invite.actions[0].actionIntent.send();
        Activity theirs = host.rest();
        assertTrue(theirs instanceof com.pridalin.incognitoChat.activity.ChatActivity);
        assertEquals(ME, theirs.getIntent().getStringExtra("user_id"));
    }

    /**
     * Clicking a bubble's message fills the textMess panel; the panel's sibling at index 1 speaks
     * the text, and the one at index 2 loads a URL ending in "#auto/hi/" plus the text.
     */
    @Test
    public void aMessageIsSpokenAndTranslated() {
        MessageActivity chat = chat(FRIEND);
        send(chat, "Good morning");
        host.rest();
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.message).performClick();
        host.rest();
        TextView panel = chat.findViewById(R.id.textMess);
        assertEquals("Good morning", panel.getText().toString());
        // StaredM is opened and closed over the chat before the buttons are used, and the speech
        // engine must not be shut down afterwards.
        host.start(new Intent(app, StaredM.class).putExtra("id", FRIEND)).finish();
        host.rest();
        android.view.ViewGroup buttons = (android.view.ViewGroup) panel.getParent();
        buttons.getChildAt(1).performClick();
        org.robolectric.shadows.ShadowTextToSpeech speaker = shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertFalse(speaker.isShutdown());
        assertEquals("Good morning", speaker.getLastSpokenText());
        buttons.getChildAt(2).performClick();
        assertTrue(shadowOf((android.webkit.WebView) chat.findViewById(R.id.weBView)).getLastLoadedUrl().endsWith("#auto/hi/Good morning"));
    }

    /**
     * Collects the text of every TextView in pre-order, each followed by a newline, so a dialog's
     * whole content can be searched with contains.
     */
    static String texts(android.view.View v) {
        String all = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                all += texts(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        return all;
    }

    /**
     * Long-clicks the message at a position, then runs an action of chat.context_menu by id. The
     * main looper is idled before and after, so the list is laid out and the context menu exists
     * when used.
     */
    static void select(MessageActivity chat, int pos, int action) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.message).performLongClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        chat.context_menu.performIdentifierAction(action, 0);
    }

    /**
     * The forward list preference holds Bela, Cara and grp1, with Asha and Bela as grp1 members.
     * Checking positions 1 and 2 sends to Cara directly and to the group, which lands in Bela's
     * queue keyed by grp1 and not in Asha's own. The remaining actions copy, show read info and
     * delete.
     */
    @Test
    public void selectedMessagesAreForwardedCopiedShownAndDeleted() throws Exception {
        String cara = "+1700000000777777";
        registered(cara, "Cara");
        app.getSharedPreferences("loginDetail", Context.MODE_PRIVATE).edit().putString("yourStringName", FRIEND + "," + cara + ",grp1,").commit();
        Db.write("group_key/grp1/gMember/" + ME + "/time", "1");
        Db.write("group_key/grp1/gMember/" + FRIEND + "/time", "1");
        MessageActivity chat = chat(FRIEND);
        send(chat, "Ticket 42");
        host.rest();

        select(chat, 0, R.id.delete3);
        Activity am = host.rest();
        android.widget.ListView friends = am.findViewById(R.id.am_list);
        friends.setItemChecked(1, true);
        friends.setItemChecked(2, true);
        am.findViewById(R.id.am_send).performClick();
        host.rest();
        assertEquals("Ticket 42", queued(cara, ME, 0).getString("complete_mess"));
        assertEquals("Ticket 42", queued(FRIEND, "grp1", 0).getString("complete_mess"));
        assertNull(Db.value("users/" + ME + "/for_myself/real_time"));

        select(chat, 0, R.id.delete1);
        android.content.ClipboardManager clip = (android.content.ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Ticket 42", clip.getPrimaryClip().getItemAt(0).getText().toString());

        select(chat, 0, R.id.delete);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Read message at"));
        press(DialogInterface.BUTTON_POSITIVE);

        // delete2 runs on the context menu left over from the last selection, without selecting
        // again.
        chat.context_menu.performIdentifierAction(R.id.delete2, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, row(app, FRIEND, 0).length);
        assertEquals(0, chat.user_list.size());
    }

    /**
     * Long press, list item 3 and the password 1234 hide Bela: the password and hideList are saved
     * and the list empties. Typing the password into the search field shows the row again, and
     * repeating item 3 unhides Bela.
     */
    @Test
    public void aChatIsHiddenBehindAPassword() {
        MessageActivity chat = chat(FRIEND);
        send(chat, "Secret plans");
        chat.finish();
        Activity sa = host.start(new Intent(app, SA.class));
        recents(sa).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.topUp).performLongClick();
        host.rest();
        dialog().getListView().performItemClick(null, 3, 0);
        host.rest();
        find(dialog().getWindow().getDecorView(), EditText.class).setText("1234");
        press(DialogInterface.BUTTON_POSITIVE);
        android.content.SharedPreferences setting = app.getSharedPreferences("setting", Context.MODE_PRIVATE);
        assertEquals("1234", setting.getString("hidePassword", ""));
        assertEquals(FRIEND + ",", setting.getString("hideList", ""));
        assertEquals(0, recents(sa).getAdapter().getItemCount());

        android.view.View list = recents(sa);
        // Climbs from the list through its parents until one contains the search field, since that
        // field is not inside the list itself.
        while (list.findViewById(R.id.search) == null) {
            list = (android.view.View) list.getParent();
        }
        EditText password = list.findViewById(R.id.search);
        password.setText("123");
        host.rest();
        // A wrong password, 123, keeps the list empty.
        assertEquals(0, recents(sa).getAdapter().getItemCount());
        password.setText("1234");
        assertTrue(Host.until(() -> recents(sa).getAdapter().getItemCount() == 1));
        host.rest();
        recents(sa).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.topUp).performLongClick();
        host.rest();
        dialog().getListView().performItemClick(null, 3, 0);
        host.rest();
        password.setText("");
        assertEquals("", setting.getString("hideList", ""));
        assertTrue(Host.until(() -> recents(sa).getAdapter().getItemCount() == 1));
    }

    /**
     * An 8 by 8 PNG is written to the app's files and installed through Gallery. The Wallpaper
     * menu item, the picker result and SW's sw_set then save that file's path as Backgroundz in
     * Bela's info preferences.
     */
    @Test
    public void aWallpaperIsPickedSetAndKeptForTheChat() throws Exception {
        java.io.File picture = new java.io.File(app.getFilesDir(), "wall.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.install(picture.getPath());
        MessageActivity chat = chat(FRIEND);
        menu(chat, R.id.Wallpaper);
        press(DialogInterface.BUTTON_POSITIVE);
        // The picker, launched for a result, is answered by hand with RESULT_OK and a content URI.
        Intent picker = shadowOf(chat).peekNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/images/media/0")));
        Activity sw = host.rest();
        assertTrue(sw instanceof SW);

        sw.findViewById(R.id.sw_set).performClick();
        host.rest();
        assertEquals(picture.getPath(), app.getSharedPreferences(FRIEND + "info", Context.MODE_PRIVATE).getString("Backgroundz", ""));
    }

    /**
     * A real long press is made from touch events: down, one second of main-looper time, then up.
     * Item 0 broadcasts INSTALL_SHORTCUT for a TC intent with Bela's id, item 2 opens UP for Bela,
     * and item 4 with a confirm clears every chat.
     */
    @Test
    public void aChatsLongPressMakesAShortcutOpensItsInfoAndClearsAll() {
        MessageActivity chat = chat(FRIEND);
        send(chat, "Hi");
        chat.finish();
        Activity sa = host.start(new Intent(app, SA.class));

        android.view.View row = recents(sa).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.topUp);
        long t = android.os.SystemClock.uptimeMillis();
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        // Only a dialog appears, so the activity on top is still sa.
        assertTrue(host.rest() == sa);
        dialog().getListView().performItemClick(null, 0, 0);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(TC.class.getName(), shortcut.getComponent().getClassName());
        assertEquals(FRIEND, shortcut.getStringExtra("id"));

        recents(sa).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.topUp).performLongClick();
        host.rest();
        dialog().getListView().performItemClick(null, 2, 0);
        Activity info = host.rest();
        assertTrue(info instanceof UP);
        assertEquals(FRIEND, info.getIntent().getStringExtra("id"));
        info.finish();
        host.rest();

        recents(sa).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.topUp).performLongClick();
        host.rest();
        dialog().getListView().performItemClick(null, 4, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, recents(sa).getAdapter().getItemCount());
        // The default "x" makes the assertion pass only when the key is present and empty, not
        // when it is simply absent.
        assertEquals("", app.getSharedPreferences("recenet_chat", Context.MODE_PRIVATE).getString("username", "x"));
    }
}
