/*
 * Exercises the friend screens against a seeded backend: the online list, the number search and
 * contact backup pages of the extras screen, the friends tab of the main screen with its refresh,
 * search, follower and suggestion views, and the notification page. Each test signs in the same
 * user and registers Bela and Cara, each with profile fields under for_others, their own number
 * under myNum and an index entry from number to id. Lists are checked by row count and row text,
 * and taps are checked by the next activity started.
 */
package com.pridalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;

import com.pridalin.CV.SM;
import com.pridalin.frag.CF_frag;
import com.pridalin.frag.FL;
import com.pridalin.frag.Searchphone_frag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    static final String ME = "+1700000000111111";
    static final String BELA = "+1700000000222222";
    static final String CARA = "+1700000000333333";

    private final Host host = new Host();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        new SM(app).createLoginSession("Asha", ME, "+44", "", "Hi", "", "+447700900123", "heart");
        user(BELA, "Bela", "+447700900456");
        user(CARA, "Cara", "+447700900789");
    }

    /**
     * Writes a complete user record; online "0" marks the user offline, and the index entry is
     * what a number search or contact scan resolves to the id.
     */
    private void user(String id, String name, String phone) {
        Db.write("users/" + id + "/for_others/name", name);
        Db.write("users/" + id + "/for_others/dp_url", "");
        Db.write("users/" + id + "/for_others/status", "Hello");
        Db.write("users/" + id + "/for_others/online", "0");
        Db.write("users/" + id + "/myNum", phone);
        Db.write("index/_memberid/" + phone, id);
    }

    @Test
    public void onlineFriendsAreListedAndATapOpensTheChat() {
        String dina = "+1700000000444444";
        Db.write("users/" + dina + "/for_others/name", "Dina");
        // Bela's online value is set 60 above SM.getTimes(), which counts as online; Cara's "0"
        // and Dina, who has no online value, are left out of the list.
        app.getSharedPreferences("loginDetail", 0).edit().putString("yourStringName", BELA + "," + CARA + "," + dina + ",").commit();
        Db.write("users/" + BELA + "/for_others/online", "" + (new SM(app).getTimes() + 60));
        Activity ol = host.start(new Intent(app, OL.class));
        RecyclerView list = ol.findViewById(R.id.my_recycler_view);

        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(Rows.text(list, 0).contains("Bela"));
        Rows.tap(list, 0);
        Intent chat = shadowOf(ol).getNextStartedActivity();
        assertEquals("com.pridalin.MessageActivity", chat.getComponent().getClassName());
        assertEquals(BELA, chat.getStringExtra("id"));
    }

    /**
     * Returns the view of the first fragment of the given class on the activity, and fails the
     * test when none is attached.
     */
    private View page(Activity host, Class<?> fragment) {
        for (Fragment f : ((AppCompatActivity) host).getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(fragment + " not shown");
    }

    @Test
    public void extrasFindAUserByNumberAndKeepTheContactBackup() {
        // The user's contact backup, keyed by number with the name as value; the backup page lists
        // these two.
        Db.write("users/" + ME + "/Contacts/+447700900456", "Bela");
        Db.write("users/" + ME + "/Contacts/+447700900789", "Cara");
        Activity extras = host.start(new Intent(app, Extras.class).putExtra("subject", "contact"));

        View search = page(extras, Searchphone_frag.class);
        ((EditText) search.findViewById(R.id.search)).setText("+447700900456");
        search.findViewById(R.id.refresh).performClick();
        // The lookup answers through the looper, so it must be idled before the result list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView found = search.findViewById(R.id.my_recycler_view);
        assertEquals(1, found.getAdapter().getItemCount());
        assertTrue(Rows.text(found, 0).contains("Bela"));
        Rows.tap(found, 0);
        Intent profile = shadowOf(extras).getNextStartedActivity();
        assertEquals(UP.class.getName(), profile.getComponent().getClassName());
        assertEquals(BELA, profile.getStringExtra("id"));
        ((EditText) search.findViewById(R.id.search)).setText("+447700900000");
        // An unknown number shows a toast and must empty the list: the touch below lands where the
        // Bela row was and must start nothing.
        search.findViewById(R.id.refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No user found", ShadowToast.getTextOfLatestToast());
        long t = SystemClock.uptimeMillis();
        // A hand-made down and up 50 ms apart at (1, 1), which falls inside the first row if one
        // is shown.
        found.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        found.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        assertNull(shadowOf(extras).getNextStartedActivity());

        View backup = page(extras, CF_frag.class);
        RecyclerView contacts = backup.findViewById(R.id.my_recycler_view);
        assertEquals(2, contacts.getAdapter().getItemCount());
        ((EditText) backup.findViewById(R.id.search)).setText("car");
        // The filter matched Cara from "car", so it ignores letter case.
        assertEquals(1, contacts.getAdapter().getItemCount());
        Rows.tap(contacts, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button dials the contact's number rather than saving it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(extras).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+447700900789", dial.getDataString());

        // The positive button saves the contact to the phone through the contacts data table; the
        // check reads the number from data1 and the name from data3.
        Rows.tap(contacts, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowContentResolver.InsertStatement saved = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(ContactsContract.Data.CONTENT_URI, saved.getUri());
        assertEquals("+447700900789", saved.getContentValues().getAsString("data1"));
        assertEquals("Cara", saved.getContentValues().getAsString("data3"));
    }

    @Test
    public void friendsTabListsSearchesRefreshesFollowersAndSuggests() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The phone holds Bela in national form and Cara in international form, and both must
        // resolve to registered users after a refresh.
        Contacts.install(new String[]{"Bela", "07700 900456"}, new String[]{"Cara", "+44 7700 900789"});
        // Caches Cara's profile locally, so the tab can show her as a friend before any refresh.
        new SM(app).offlineUserData(CARA, Db.read("users/" + CARA));
        app.getSharedPreferences("loginDetail", 0).edit().putString("yourStringName", CARA + ",").commit();
        // Followers use the same comma-terminated id list as friends, stored in the session
        // preferences.
        app.getSharedPreferences(SM.PREF_NAME, 0).edit().putString("follower", BELA + ",").commit();
        // A suggest entry puts Bela among the suggestion cards.
        Db.write("suggest/" + BELA, 1);
        Activity sa = host.start(new Intent(app, SA.class));
        View tab = page(sa, FL.class);
        RecyclerView list = tab.findViewById(R.id.my_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());

        tab.findViewById(R.id.refresh).performClick();
        // The refresh completes later, so the test polls with Host.until until both rows appear.
        assertTrue(Host.until(() -> list.getAdapter().getItemCount() == 2));
        assertTrue(Rows.text(list, 0).contains("Bela"));
        assertTrue(Rows.text(list, 1).contains("Cara"));
        ((EditText) tab.findViewById(R.id.search)).setText("car");
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(Rows.text(list, 0).contains("Cara"));

        // The follower view replaces the friend rows in the same list.
        tab.findViewById(R.id.showFollower).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(Rows.text(list, 0).contains("Bela"));

        RecyclerView suggested = tab.findViewById(R.id.card_recycler_view);
        // Bela is expected on the last suggestion card, so the check counts from the end.
        int last = suggested.getAdapter().getItemCount() - 1;
        assertTrue(Rows.text(suggested, last).contains("Bela"));
        Rows.tap(suggested, last);
        Intent profile = shadowOf(sa).getNextStartedActivity();
        assertEquals(UP.class.getName(), profile.getComponent().getClassName());
        assertEquals(BELA, profile.getStringExtra("id"));
    }

    @Test
    public void onlineFriendsAreReadAfreshOnResume() {
        app.getSharedPreferences("loginDetail", 0).edit().putString("yourStringName", BELA + ",").commit();
        Db.write("users/" + BELA + "/for_others/online", "" + (new SM(app).getTimes() + 60));
        // A controller, so the test can drive pause and resume itself.
        ActivityController<OL> ol = Robolectric.buildActivity(OL.class).setup();
        RecyclerView list = ol.get().findViewById(R.id.my_recycler_view);
        assertTrue(Rows.text(list, 0).contains("Bela"));

        // Bela goes offline while the screen is paused; after resume, a tap where Bela's row was
        // must start nothing, which shows the list was read again.
        Db.write("users/" + BELA + "/for_others/online", "0");
        ol.pause().resume();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        assertNull(shadowOf(ol.get()).getNextStartedActivity());
    }

    @Test
    public void numberSearchShowsAUserWithoutPictureAndNoOneForAnEmptyNumber() {
        // Dina has only a name and no picture url, and must still be listed.
        Db.write("users/+1700000000444444/for_others/name", "Dina");
        Db.write("index/_memberid/+447700900111", "+1700000000444444");
        Activity extras = host.start(new Intent(app, Extras.class).putExtra("subject", "contact"));
        View search = page(extras, Searchphone_frag.class);
        RecyclerView found = search.findViewById(R.id.my_recycler_view);
        ((EditText) search.findViewById(R.id.search)).setText("+447700900111");
        search.findViewById(R.id.refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Rows.text(found, 0).contains("Dina"));

        ((EditText) search.findViewById(R.id.search)).setText("");
        // An empty number must clear the earlier result as well as show the toast.
        search.findViewById(R.id.refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No user found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, found.getAdapter().getItemCount());
    }

    @Test
    public void notificationsShowOnceEveryOwnerHasAnswered() {
        // Notifications are keyed by time. The second one comes from an id with no user record, so
        // only Bela's row is shown, yet the spinner must still be hidden.
        Db.write("users/" + ME + "/for_myself/notification/1700000000", Map.of("number", BELA, "post_id", "", "post_img", "", "status", "Followed you", "topic", "follow"));
        Db.write("users/" + ME + "/for_myself/notification/1700000001", Map.of("number", "+1700000000999999", "post_id", "", "post_img", "", "status", "Followed you", "topic", "follow"));
        Activity extras = host.start(new Intent(app, Extras.class).putExtra("subject", "notification"));
        View page = page(extras, CF_frag.class);
        assertEquals(View.GONE, page.findViewById(R.id.progressBar1).getVisibility());
        RecyclerView list = page.findViewById(R.id.my_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(Rows.text(list, 0).contains("Bela"));
    }

    @Test
    public void followersTabEndsItsSpinnerWithNoFollowerOrAMissingOne() {
        Activity sa = host.start(new Intent(app, SA.class));
        View tab = page(sa, FL.class);
        View spinner = tab.findViewById(R.id.progressBar1);
        // With no follower saved, the follower view must still end its spinner.
        tab.findViewById(R.id.showFollower).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, spinner.getVisibility());

        // One real follower and one id with no record: the missing one must not hold the spinner,
        // and only Bela is listed.
        app.getSharedPreferences(SM.PREF_NAME, 0).edit().putString("follower", BELA + ",+1700000000999999,").commit();
        tab.findViewById(R.id.showFollower).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, spinner.getVisibility());
        RecyclerView list = tab.findViewById(R.id.my_recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(Rows.text(list, 0).contains("Bela"));
    }

    @Test
    public void friendsFoundAfterAnEmptyStartAreAllShown() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Cara's name is set to Bela, so both rows carry the same name and both must be kept.
        Db.write("users/" + CARA + "/for_others/name", "Bela");
        Activity sa = host.start(new Intent(app, SA.class));
        View tab = page(sa, FL.class);
        RecyclerView list = tab.findViewById(R.id.my_recycler_view);
        // With no contacts yet, the tab starts empty and hides its list.
        assertEquals(View.GONE, list.getVisibility());

        Contacts.install(new String[]{"Bela", "07700 900456"}, new String[]{"Cara", "+44 7700 900789"});
        tab.findViewById(R.id.refresh).performClick();
        assertTrue(Host.until(() -> list.getAdapter().getItemCount() == 2));
        assertEquals(View.VISIBLE, list.getVisibility());
        // Once rows exist, the post view is hidden and the search box stays empty.
        assertEquals(View.GONE, tab.findViewById(R.id.post).getVisibility());
        assertEquals("", ((EditText) tab.findViewById(R.id.search)).getText().toString());
    }

    @Test
    public void aClosedMainScreenLeavesLateFriendAndFollowerLoadsAlone() {
        app.getSharedPreferences(SM.PREF_NAME, 0).edit().putString("follower", BELA + ",").commit();
        ActivityController<SA> sa = Robolectric.buildActivity(SA.class).setup();
        View tab = page(sa.get(), FL.class);
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTasks are queued here instead of being run, so one can be run after the activity is
        // gone.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("flist"));
        tab.findViewById(R.id.showFollower).performClick();
        // The screen is destroyed before any queued load has run.
        sa.pause().stop().destroy();
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("flist"));
        // Across the two broadcasts and the follower click, exactly one AsyncTask was queued.
        assertEquals(1, tasks.size());
        // Running the late task and its posted results after destroy must finish without throwing;
        // there is no other assertion.
        tasks.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
