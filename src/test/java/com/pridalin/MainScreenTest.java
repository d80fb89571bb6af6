/*
 * Tests the screen started as SA and what it opens: the navigation header, the notification list,
 * file transfer and broadcast handling. Each test writes the data it needs under users/<number>
 * paths with Db.write, starts activities through Host, and checks texts, visibilities and the
 * activity each tap starts. A login session is created before every test, and the header's name,
 * number and status read it back. Intents are checked either on an activity's own shadow, which
 * leaves Host's stack unchanged, or through host.rest(), which starts them.
 */
package com.pridalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalin.BF.WebListActivity;
import com.pridalin.CV.SM;
import com.pridalin.FileTransfer.TrebleShot.activity.HomeActivity;
import com.pridalin.HF.pin.Pin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * These three numbers are used only as keys in the written paths and in the expected "id"
     * extra.
     */
    static final String ME = "+1700000000111111";
    static final String BELA = "+1700000000222222";
    static final String CARA = "+1700000000333333";

    private final Host host = new Host();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        // The header assertions below read back "Asha", "Hi there" and "+447700900123" from this
        // session.
        new SM(app).createLoginSession("Asha", ME, "+44", "", "Hi there", "", "+447700900123", "heart");
    }

    private String text(View a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity consumes the intent, so each call sees only the next activity this
     * one started; null means none started or the intent names no component.
     */
    private Class<?> started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? null : classOf(next);
    }

    private static Class<?> classOf(Intent i) {
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void theDrawerShowsMeAndOpensEachPart() {
        // Two follower entries and one following entry are written, matching the header counts
        // checked at 518 and 519.
        Db.write("users/" + ME + "/for_myself/follow/follower/" + BELA, 1);
        Db.write("users/" + ME + "/for_myself/follow/follower/" + CARA, 1);
        Db.write("users/" + ME + "/for_myself/follow/following/" + BELA, 1);
        Activity sa = host.start(new Intent(app, SA.class));
        // The backend's answers reach the header; the job this schedules is dropped unstarted,
        // so no OreoService pass can scan the network once file transfer is on.
        AppController.getInstance().setLogedFunc();
        shadowOf(Looper.getMainLooper()).idle();
        app.getSystemService(JobScheduler.class).cancelAll();
        NavigationView nav = sa.findViewById(R.id.nav_view);
        View head = nav.getHeaderView(0);

        assertEquals("Name: Asha", text(head, R.id.myNames));
        assertEquals("Number: +447700900123", text(head, R.id.myNumber));
        assertEquals("Hi there", text(head, R.id.status));
        // startsWith is used because the count is followed by more text in the same view.
        assertTrue(text(head, R.id.follow).startsWith("2"));
        assertTrue(text(head, R.id.following).startsWith("1"));
        assertEquals("8 followers left for blue ring", text(head, R.id.txtInfo));
        assertEquals("Status: connected", text(head, R.id.istatus));
        assertTrue(text(head, R.id.active).startsWith("Last Active at"));
        assertEquals(View.VISIBLE, head.findViewById(R.id.feelings).getVisibility());

        sa.findViewById(R.id.noti).performClick();
        // Read from the activity's shadow without rest(), so VF is checked but never pushed onto
        // Host's stack.
        Intent noti = shadowOf(sa).getNextStartedActivity();
        assertEquals(VF.class, classOf(noti));
        assertEquals("notification", noti.getStringExtra("subject"));
        head.findViewById(R.id.myNames).performClick();
        assertEquals(CG.class, started(sa));
        head.findViewById(R.id.imgicon).performClick();
        assertEquals(LP.class, started(sa));

        // Menu items and expected activities are paired by index; started() consumes each intent,
        // so each pass sees only its own item's.
        int[] items = {R.id.browse, R.id.nav_extras, R.id.nav_hide};
        Class<?>[] opens = {WebListActivity.class, Extras.class, Pin.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(opens[i], started(sa));
        }
        // File transfer: opened for real, with no job that could scan the network.
        nav.getMenu().performIdentifierAction(R.id.ew, 0);
        // Here rest() does push the started activity, so file transfer runs for real; the empty
        // job list below confirms the earlier cancelAll left nothing scheduled.
        assertTrue(host.rest() instanceof HomeActivity);
        assertTrue(app.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
    }

    @Test
    public void notificationsShowWhoDidWhatAndOpenTheProfileOrThePost() {
        Db.write("users/" + BELA + "/for_others/name", "Bela");
        Db.write("users/" + BELA + "/for_others/dp_url", "");
        Db.write("users/" + CARA + "/for_others/name", "Cara");
        Db.write("users/" + CARA + "/for_others/dp_url", "");
        // Two notifications under different keys; row 0 is expected to hold Cara's, the one under
        // the larger key 1700000200.
        note("1700000100", BELA, "Followed you", "", "");
        note("1700000200", CARA, "Liked your post", "image", "p1");
        Activity vf = host.start(new Intent(app, VF.class).putExtra("subject", "notification"));
        RecyclerView list = vf.findViewById(R.id.my_recycler_view);

        assertEquals(2, list.getAdapter().getItemCount());
        // The row text is the assertion's message, so a failure shows what row 0 held.
        assertTrue(Rows.text(list, 0), Rows.text(list, 0).contains("Cara") && Rows.text(list, 0).contains("Liked your post"));
        assertTrue(Rows.text(list, 1).contains("Bela"));
        Rows.tap(list, 0);
        Intent post = shadowOf(vf).getNextStartedActivity();
        assertEquals(Comments.class, classOf(post));
        // The topic and id extras carry Cara's notification's topic "image" and post "p1".
        assertEquals("image", post.getStringExtra("topic"));
        assertEquals("p1", post.getStringExtra("id"));
        Rows.tap(list, 1);
        assertTrue(host.rest() instanceof UP);
        // The profile is opened for Bela's number, the sender of the notification in row 1.
        assertEquals(BELA, host.top().getIntent().getStringExtra("id"));
    }

    @Test
    public void aNewNotificationShowsItsCountAndRingsTheBell() {
        note("1700000100", BELA, "Followed you", "", "");
        Activity sa = host.start(new Intent(app, SA.class));
        AppController.getInstance().setLogedFunc();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling right after the idle keeps any scheduled job from starting on a later rest().
        app.getSystemService(JobScheduler.class).cancelAll();

        // The decor view is used to find noti_counts; one notification gives the count "1".
        assertEquals("1", text(sa.getWindow().getDecorView(), R.id.noti_counts));
        assertTrue(((ImageView) sa.findViewById(R.id.noti)).getDrawable() instanceof AnimatedVectorDrawable);
    }

    @Test
    public void backFromAPostTheNotificationsOpenedTheEmptyFeedStaysAsItIs() {
        Db.write("users/" + BELA + "/for_others/name", "Bela");
        Db.write("users/" + BELA + "/for_others/dp_url", "");
        Db.write("users/" + ME + "/for_others/dp_url", "");
        // Post p1 belongs to ME, so the notification opens a post of the user's own.
        Db.write("image/p1/owner", ME);
        Db.write("image/p1/time", "1700000000");
        Db.write("image/p1/image_url", "");
        Db.write("image/p1/text", "mine");
        Db.write("image/p1/blur", "");
        note("1700000100", BELA, "Liked your post", "image", "p1");
        Activity sa = host.start(new Intent(app, SA.class));

        sa.findViewById(R.id.noti).performClick();
        Rows.tap((RecyclerView) host.rest().findViewById(R.id.my_recycler_view), 0);
        assertTrue(host.rest() instanceof Comments);
        // Back from Comments, then rest() drops it from the stack and returns the notification
        // list, which is backed out of in turn.
        host.top().onBackPressed();
        host.rest().onBackPressed();
        // After both back presses SA is on top again, and its emptiness view must still be
        // visible.
        assertTrue(host.rest() instanceof SA);
        assertEquals(View.VISIBLE, sa.findViewById(R.id.emptiness).getVisibility());
    }

    @Test
    public void aClosedMainScreenNoLongerTakesItsBroadcasts() {
        Activity sa = host.start(new Intent(app, SA.class));
        TextView net = ((NavigationView) sa.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.istatus);
        String shown = net.getText().toString();
        sa.finish();
        // rest() finds SA finishing, then pauses, stops and destroys it and removes it from the
        // stack before the broadcast is sent.
        host.rest();

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("SA_Activity").putExtra("net", 1));
        shadowOf(Looper.getMainLooper()).idle();
        // The "net" broadcast after destroy leaves the status text as it was before finish.
        assertEquals(shown, net.getText().toString());
    }

    private void note(String secs, String from, String status, String topic, String post) {
        // Each notification is written as five fields under its seconds key; post_img is always
        // empty here.
        String at = "users/" + ME + "/for_myself/notification/" + secs + "/";
        Db.write(at + "number", from);
        Db.write(at + "status", status);
        Db.write(at + "topic", topic);
        Db.write(at + "post_id", post);
        Db.write(at + "post_img", "");
    }
}
