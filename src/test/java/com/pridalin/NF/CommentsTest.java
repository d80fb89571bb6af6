/*
 * Exercises the comments screen. It checks comment rows with their owners' names, posting a
 * comment that notifies only the post's owner, and the long-press menu that copies, hides or
 * deletes a comment. It also covers a video link opening the player and the owner deleting the
 * whole post. Each test seeds the database with Feed.post and the comment helper, then reaches
 * Comments either through the feed's comment button or by starting it directly with "topic" and
 * "id" extras. A third user, Cara, also comments, so the notification checks can show that only
 * the owner is told.
 */
package com.pridalin.NF;

import static com.pridalin.NF.Feed.FRIEND;
import static com.pridalin.NF.Feed.ME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.pridalin.Comments;
import com.pridalin.Db;
import com.pridalin.Host;
import com.pridalin.R;
import com.pridalin.SA;
import com.pridalin.UP;
import com.pridalin.VP.VideoViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    /**
     * Id of a third user who is neither signed in nor the owner of any post in these tests.
     */
    private static final String CARA = "+1700000000777777";
    private final Host host = new Host();

    @Before
    public void users() {
        Feed.users(ME);
        // Cara gets the same two fields Feed.users writes for the other users, a name and an empty
        // picture URL, so her row can show a name.
        Db.write("users/" + CARA + "/for_others/name", "Cara");
        Db.write("users/" + CARA + "/for_others/dp_url", "");
        // Following the friend is what puts the friend's post on feed page 0, where the comment
        // button is clicked.
        Feed.follow(FRIEND);
    }

    /**
     * Writes one comment under the post, keyed by the given number. The tests expect rows in key
     * order: 2000 before 2001.
     */
    private static void comment(String post, long key, String owner, String text) {
        Db.write(post + "/comment/" + key + "/owner", owner);
        Db.write(post + "/comment/" + key + "/comment", text);
    }

    private static String name(RecyclerView list, int row) {
        // getChildAt only counts views that are laid out, so the row must be on screen.
        return ((TextView) list.getChildAt(row).findViewById(R.id.tvName)).getText().toString();
    }

    /** Presses on a row until the long press fires, and returns the menu it opens. */
    private static AlertDialog longPress(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        long now = SystemClock.uptimeMillis();
        // Touches 5 pixels inside the row's top-left corner. It then runs the main looper for a
        // full second so the long-press timeout passes while the finger is still down.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, child.getLeft() + 5, child.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A cancel, not an up, ends the touch, so no click fires after the long press has opened
        // its menu.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_CANCEL, child.getLeft() + 5, child.getTop() + 5, 0));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aCommentIsAddedUnderMyNameAndItsOwnerIsNotified() {
        Feed.post(FRIEND, "image", "p1", 1000, "look", "a.jpg");
        comment("image/p1", 2000, FRIEND, "first");
        comment("image/p1", 2001, CARA, "second");
        Activity sa = host.start(new Intent(Feed.app(), SA.class));
        Feed.page(sa, 0).findViewById(R.id.comm).performClick();
        Activity comments = host.rest();
        assertTrue(comments instanceof Comments);
        RecyclerView list = comments.findViewById(R.id.my_recycler_view);
        assertEquals("Bela", name(list, 0));
        assertEquals("Cara", name(list, 1));

        ((EditText) comments.findViewById(R.id.search)).setText("lovely");
        comments.findViewById(R.id.refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Asha", name(list, 2));
        // Three comments now: the two seeded ones plus the new one.
        assertEquals("3 Comment", ((TextView) comments.findViewById(R.id.comment_count)).getText().toString());
        DataSnapshot mine = null;
        // The app makes the new comment's key itself, so the test finds it by scanning for the
        // signed-in owner; the last match wins.
        for (DataSnapshot c : Db.read("image/p1/comment").getChildren()) {
            if (ME.equals(c.child("owner").getValue())) {
                mine = c;
            }
        }
        assertEquals("lovely", mine.child("comment").getValue());
        // The owner's notification is stored under the same key as the comment it reports.
        DataSnapshot note = Db.read("users/" + FRIEND + "/for_myself/notification/" + mine.getKey());
        assertEquals("p1", note.child("post_id").getValue());
        assertEquals("Commented: lovely", note.child("status").getValue());
        assertEquals(FRIEND, Db.value("users/" + ME + "/send_activity/id"));
        // Cara commented on this post too, but she is not its owner, so nothing may be written
        // under her for_myself node.
        assertFalse(Db.read("users/" + CARA + "/for_myself").exists());

        // The name view on this screen belongs to the post's owner, and tapping it opens UP with
        // the owner's id.
        comments.findViewById(R.id.name).performClick();
        Activity profile = host.rest();
        assertTrue(profile instanceof UP);
        assertEquals(FRIEND, profile.getIntent().getStringExtra("id"));
    }

    @Test
    public void aLongPressDeletesMyCommentHidesAnothersAndCopies() {
        Feed.post(FRIEND, "image", "p1", 1000, "look", "a.jpg");
        comment("image/p1", 2000, ME, "mine");
        comment("image/p1", 2001, FRIEND, "theirs & more");
        Activity comments = host.start(new Intent(Feed.app(), Comments.class).putExtra("topic", "image").putExtra("id", "p1"));
        RecyclerView list = comments.findViewById(R.id.my_recycler_view);
        // Row 0 is the signed-in user's comment and row 1 is the friend's.
        assertEquals(2, list.getAdapter().getItemCount());

        AlertDialog menu = longPress(list, 1);
        // Menu item 1 copies the comment; the "&" in the text checks that it reaches the clipboard
        // exactly as stored.
        menu.getListView().performItemClick(null, 1, 1);
        ClipboardManager clip = (ClipboardManager) Feed.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("theirs & more", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // On someone else's comment, item 0 only hides it: the row leaves the list, but key 2001
        // stays in the database.
        longPress(list, 1).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(Db.read("image/p1/comment/2001").exists());

        // On one's own comment, item 0 asks for confirmation, and the positive button removes key
        // 2000 from the database.
        longPress(list, 0).getListView().performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(Db.read("image/p1/comment/2000").exists());
    }

    @Test
    public void aVideoLinkOpensThePlayer() {
        Feed.post(FRIEND, "image", "v1", 1000, "watch", "v.jpg");
        // With an embed URL on the post, tapping the picture opens the player, and the test
        // expects only the last path segment, "abc", as the url extra.
        Db.write("image/v1/yt_url", "https://www.youtube.com/embed/abc");
        Activity comments = host.start(new Intent(Feed.app(), Comments.class).putExtra("topic", "image").putExtra("id", "v1"));
        comments.findViewById(R.id.images).performClick();
        Intent player = shadowOf(comments).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("abc", player.getStringExtra("url"));
    }

    @Test
    public void theOwnerDeletesThePostWithItsFileAndIndexEntry() throws Exception {
        Feed.post(ME, "image", "m1", 1000, "mine", "m1.jpg");
        File picture = new File(Feed.app().getCacheDir(), "m1.jpg");
        new FileOutputStream(picture).close();
        // Uploads an empty file to the storage path that the post's image URL points at, so
        // deleting the post has a stored file to remove.
        FirebaseStorage.getInstance().getReference().child(ME + "/post/image/m1.jpg").putFile(Uri.fromFile(picture));
        Activity sa = host.start(new Intent(Feed.app(), SA.class));
        Feed.page(sa, 0).findViewById(R.id.comm).performClick();
        Activity comments = host.rest();

        // Menu item 3 on the owner's comments screen starts deleting the post; the next line
        // confirms it.
        shadowOf(comments).clickMenuItem(3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(host.rest() instanceof SA);
        assertNull(Db.value("image/m1"));
        // m1 was the user's only index entry, so the whole post node under the user is expected to
        // be gone.
        assertNull(Db.value("users/" + ME + "/post"));
        // A download of the deleted file is expected not to succeed.
        assertFalse(FirebaseStorage.getInstance().getReference().child(ME + "/post/image/m1.jpg").getFile(new File(picture + "2")).isSuccessful());
        // Back on SA, the feed pager is expected to hold no pages.
        assertEquals(0, Feed.pager(sa).getAdapter().getCount());
    }
}
