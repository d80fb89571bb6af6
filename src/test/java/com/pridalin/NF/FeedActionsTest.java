package com.pridalin.NF;

import static com.pridalin.NF.Feed.FRIEND;
import static com.pridalin.NF.Feed.ME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.pridalin.Db;
import com.pridalin.Follow;
import com.pridalin.Host;
import com.pridalin.R;
import com.pridalin.SA;
import com.pridalin.SI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

        page.findViewById(R.id.star_button).performClick();
        Host.until(() -> true);
        assertEquals("1 like", count.getText().toString());
        assertTrue(Db.read("image/p1/likes/" + ME).exists());
        DataSnapshot note = Db.read("users/" + FRIEND + "/for_myself/notification").getChildren().iterator().next();
        assertEquals("Liked your post", note.child("status").getValue());
        assertEquals(ME, note.child("number").getValue());
        assertEquals("p1", note.child("post_id").getValue());
        assertEquals(FRIEND, Db.value("users/" + ME + "/send_activity/id"));
        assertEquals("liked", new JSONObject((String) Db.value("users/" + ME + "/send_activity/message")).getString("subject"));

        count.performClick();
        Activity likers = host.rest();
        assertTrue(likers instanceof Follow);
        RecyclerView list = likers.findViewById(R.id.my_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        likers.finish();
        host.rest();

        page.findViewById(R.id.star_button).performClick();
        Host.until(() -> true);
        assertEquals(View.GONE, count.getVisibility());
        assertNull(Db.value("image/p1/likes"));
    }

    @Test
    public void aVoteOnOneSideOfACompareRemovesTheOther() {
        Feed.post(FRIEND, "compare", "c1", 1000, "which one", "c.jpg");
        Activity sa = host.start(new Intent(Feed.app(), SA.class));
        View page = Feed.page(sa, 0);
        TextView left = page.findViewById(R.id.left_count);
        TextView right = page.findViewById(R.id.right_count);

        page.findViewById(R.id.left).performClick();
        Host.until(() -> true);
        assertEquals("1", left.getText().toString());
        assertTrue(Db.read("compare/c1/left/" + ME).exists());

        page.findViewById(R.id.right).performClick();
        Host.until(() -> true);
        assertEquals("0", left.getText().toString());
        assertEquals("1", right.getText().toString());
        assertTrue(Db.read("compare/c1/right/" + ME).exists());
        assertNull(Db.value("compare/c1/left"));
    }

    @Test
    public void bookmarksAndMyPostsAreListed() {
        Feed.post(FRIEND, "image", "p1", 1000, "keep this", "a.jpg");
        Feed.post(ME, "image", "m1", 1100, "mine", "m.jpg");
        Feed.post(ME, "image", "m2", 1200, "mine too", "n.jpg");
        Activity sa = host.start(new Intent(Feed.app(), SA.class));
        Feed.page(sa, 2).findViewById(R.id.bm).performClick();
        assertEquals("p1#image,", Feed.app().getSharedPreferences("bookmark", 0).getString("bm", ""));

        Feed.newsF(sa).getView().findViewById(R.id.showfriends).performClick();
        Activity bookmarks = host.rest();
        assertTrue(bookmarks instanceof SI);
        assertEquals(1, ((RecyclerView) bookmarks.findViewById(R.id.card_recycler_view)).getAdapter().getItemCount());
        bookmarks.finish();
        host.rest();

        Feed.newsF(sa).getView().findViewById(R.id.impsz).performClick();
        Activity mine = host.rest();
        assertEquals("mypost", mine.getIntent().getStringExtra("subject"));
        assertEquals(2, ((RecyclerView) mine.findViewById(R.id.card_recycler_view)).getAdapter().getItemCount());
    }
}
