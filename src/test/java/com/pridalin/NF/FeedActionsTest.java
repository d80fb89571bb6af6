/*
 * Covers what a user can do to a feed page. It checks liking and unliking with the count, the
 * notification and the likers list, and voting on either side of a compare post. It also checks
 * bookmarking a post and opening the bookmark and own-post grids, opening a post from the search
 * grid, and using a post's menu to download its picture and delete it. The setup signs in as ME
 * and follows FRIEND. Each test seeds posts with Feed.post and then drives SA or another screen
 * through Host.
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
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.pridalin.CV.FeedList;
import com.pridalin.CV.Feeds;
import com.pridalin.Db;
import com.pridalin.Follow;
import com.pridalin.Host;
import com.pridalin.Popup;
import com.pridalin.R;
import com.pridalin.Rows;
import com.pridalin.SA;
import com.pridalin.SI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedActionsTest {
    private final Host host = new Host();

    @Before
    public void twoUsers() {
        Feed.users(ME);
        Feed.follow(FRIEND);
    }

    @Test
    public void aLikeIsCountedNotifiedListedAndTakenBack() throws Exception {
        Feed.post(FRIEND, "image", "p1", 1000, "look", "a.jpg");
        Activity sa = host.start(new Intent(Feed.app(), SA.class));
        View page = Feed.page(sa, 0);
        TextView count = page.findViewById(R.id.like_count);

        // The star button likes the post. The label reads "1 like" and the like is stored under
        // likes, keyed by the liker's id.
        page.findViewById(R.id.star_button).performClick();
        Host.until(() -> true);
        assertEquals("1 like", count.getText().toString());
        assertTrue(Db.read("image/p1/likes/" + ME).exists());
        // The friend has no other notifications, so the first child is the one this like wrote.
        DataSnapshot note = Db.read("users/" + FRIEND + "/for_myself/notification").getChildren().iterator().next();
        assertEquals("Liked your post", note.child("status").getValue());
        assertEquals(ME, note.child("number").getValue());
        assertEquals("p1", note.child("post_id").getValue());
        assertEquals(FRIEND, Db.value("users/" + ME + "/send_activity/id"));
        // send_activity/message holds a JSON string, and its "subject" names the action.
        assertEquals("liked", new JSONObject((String) Db.value("users/" + ME + "/send_activity/message")).getString("subject"));

        // Tapping the like count opens the Follow screen, which lists the post's likers.
        count.performClick();
        Activity likers = host.rest();
        assertTrue(likers instanceof Follow);
        RecyclerView list = likers.findViewById(R.id.my_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        // Finishing the likers list returns to SA so the same page views can be used again.
        likers.finish();
        host.rest();

        // A second tap takes the like back. The count view is hidden rather than showing zero, and
        // the likes node disappears because it held only this one entry.
        page.findViewById(R.id.star_button).performClick();
        Host.until(() -> true);
        assertEquals(View.GONE, count.getVisibility());
        assertNull(Db.value("image/p1/likes"));
    }

    @Test
    public void aVoteOnOneSideOfACompareRemovesTheOther() {
        // A compare post keeps votes in two nodes, left and right, keyed by voter id.
        Feed.post(FRIEND, "compare", "c1", 1000, "which one", "c.jpg");
        Activity sa = host.start(new Intent(Feed.app(), SA.class));
        View page = Feed.page(sa, 0);
        TextView left = page.findViewById(R.id.left_count);
        TextView right = page.findViewById(R.id.right_count);

        page.findViewById(R.id.left).performClick();
        Host.until(() -> true);
        assertEquals("1", left.getText().toString());
        assertTrue(Db.read("compare/c1/left/" + ME).exists());

        // Voting right after voting left moves the vote: the left count drops back to "0", and its
        // node is removed because it held only this vote.
        page.findViewById(R.id.right).performClick();
        Host.until(() -> true);
        assertEquals("0", left.getText().toString());
        assertEquals("1", right.getText().toString());
        assertTrue(Db.read("compare/c1/right/" + ME).exists());
        assertNull(Db.value("compare/c1/left"));
    }

    @Test
    public void bookmarksAndMyPostsAreListed() {
        // Posts at times 1000, 1100 and 1200. Newest first puts the friend's post at 1000 on page
        // 2, which is the one bookmarked.
        Feed.post(FRIEND, "image", "p1", 1000, "keep this", "a.jpg");
        Feed.post(ME, "image", "m1", 1100, "mine", "m.jpg");
        Feed.post(ME, "image", "m2", 1200, "mine too", "n.jpg");
        Activity sa = host.start(new Intent(Feed.app(), SA.class));
        Feed.page(sa, 2).findViewById(R.id.bm).performClick();
        // Bookmarks are kept in the "bookmark" preferences as one string of id#topic entries, each
        // ending in a comma.
        assertEquals("p1#image,", Feed.app().getSharedPreferences("bookmark", 0).getString("bm", ""));
        // a bookmark of a post deleted since
        Feed.app().getSharedPreferences("bookmark", 0).edit().putString("bm", "gone#image,p1#image,").commit();

        Feed.newsF(sa).getView().findViewById(R.id.showfriends).performClick();
        Activity bookmarks = host.rest();
        assertTrue(bookmarks instanceof SI);
        assertEquals(1, ((RecyclerView) bookmarks.findViewById(R.id.card_recycler_view)).getAdapter().getItemCount());
        bookmarks.finish();
        host.rest();

        // impsz opens SI with subject "mypost", listing the signed-in user's two own posts.
        Feed.newsF(sa).getView().findViewById(R.id.impsz).performClick();
        Activity mine = host.rest();
        assertEquals("mypost", mine.getIntent().getStringExtra("subject"));
        assertEquals(2, ((RecyclerView) mine.findViewById(R.id.card_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aSearchGridCellOpensThePostItShows() {
        Feed.post(FRIEND, "image", "p1", 1000, "first", "a.jpg");
        Feed.post(FRIEND, "compare", "p2", 2000, "second", "b.jpg");
        // Six index entries under index/_id all name the friend. The grid is expected to hold two
        // cells, one per post, not one per entry.
        for (int i = 1; i <= 6; i++) {
            Db.write("index/_id/" + i, FRIEND);
        }
        Activity search = host.start(new Intent(Feed.app(), SI.class).putExtra("subject", "search"));
        RecyclerView grid = search.findViewById(R.id.card_recycler_view);
        assertEquals(2, grid.getAdapter().getItemCount());
        Rows.tap(grid, 0);
        Activity post = host.rest();
        assertEquals("image", post.getIntent().getStringExtra("topic"));
        assertEquals("p1", post.getIntent().getStringExtra("id"));
    }

    @Test
    public void aPostsMenuDownloadsItsPictureAndDeletesItsFile() throws Exception {
        Feed.post(ME, "image", "m1", 1000, "mine", "m1.jpg");
        File picture = new File(Feed.app().getCacheDir(), "m1.jpg");
        new FileOutputStream(picture).close();
        FirebaseStorage.getInstance().getReference().child(ME + "/post/image/m1.jpg").putFile(Uri.fromFile(picture));
        String url = (String) Db.value("image/m1/image_url");
        Activity sa = host.start(new Intent(Feed.app(), SA.class));
        // A separate RecyclerView with a Feeds adapter is added to SA's content, so a single row
        // with its dots menu can be laid out and clicked.
        RecyclerView list = new RecyclerView(sa);
        list.setLayoutManager(new LinearLayoutManager(sa));
        ((ViewGroup) sa.findViewById(android.R.id.content)).addView(list);
        // The storage URL read from the post is passed in two positions of the FeedList, the post
        // topic is "image" and its id is "m1", matching the node written above.
        list.setAdapter(new Feeds(sa, sa, new ArrayList<>(List.of(new FeedList(new SpannableString("mine"), ME, "1000", "", url, "", "image", "m1", "0", url, "", ""))), "feed"));
        Rows.text(list, 0);
        View dots = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.dots);

        dots.performClick();
        // Popup item 3 downloads the picture. The DownloadManager query must then find a queued
        // download whose local file sits directly in external storage.
        Popup.choose(3);
        Cursor queued = ((DownloadManager) Feed.app().getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        File saved = new File(Uri.parse(queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
        assertEquals(Environment.getExternalStorageDirectory(), saved.getParentFile());

        dots.performClick();
        // Popup item 2 deletes the post after the confirm dialog. Both the post node and the
        // stored file must be gone.
        Popup.choose(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Db.value("image/m1"));
        assertFalse(FirebaseStorage.getInstance().getReference().child(ME + "/post/image/m1.jpg").getFile(new File(picture + "2")).isSuccessful());
    }
}
